/*
 * Draws a white volume icon that follows a shared mute flag: the crossed-out speaker when muted,
 * the plain speaker otherwise.
 */
package com.telmetro.app.ui.discover

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun PersonReelsMuteIcon(muted: MutableState<Boolean>) {
    // Only reads the state; the caller owns toggling it.
    Icon(
        imageVector = if (muted.value) Icons.Filled.VolumeOff else Icons.Filled.VolumeUp,
        contentDescription = "Mute",
        tint = Color.White
    )
}
