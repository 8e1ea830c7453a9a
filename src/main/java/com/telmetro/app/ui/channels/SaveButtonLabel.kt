/*
 * Shows a small spinner while a save is working, otherwise a text label: Create when there is no
 * initial channel, Save when editing one.
 */
package com.telmetro.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.ChannelDto

internal class SaveButtonLabel(
    private val working: Boolean,
    private val initial: ChannelDto?,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (working) {
            // A fixed 18dp spinner with a thin stroke takes the place of the text while saving.
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text(if (initial == null) "Create" else "Save")
        }
    }
}
