package com.telmetro.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Chip for the user's own profile; selected while no channel is chosen.
internal class MyProfileItem(private val channelId: MutableState<Long?>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null channel means the user's own profile is selected.
        val myProfile = this.channelId.value == null
        // Remembered per channelId state, so recompositions reuse one click lambda that clears the
        // selection.
        val onClick = remember(this.channelId) { { this.channelId.value = null } }
        AsChip("My Profile", null, myProfile, onClick)
    }
}
