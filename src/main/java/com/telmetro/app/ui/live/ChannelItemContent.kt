/*
 * Renders the channel at a lazy-list index as a chip that is selected when the shared channelId
 * state holds that channel's id.
 */
package com.telmetro.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetro.app.data.api.ChannelDto

internal class ChannelItemContent(
    private val items: List<ChannelDto>,
    private val channelId: MutableState<Long?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ch = this.items.get(i)
        val selectedId = this.channelId.value
        val isSelected = selectedId != null && selectedId == ch.id
        // Keyed on the state and the channel, so the click lambda is rebuilt only when either one
        // changes.
        val onClick = remember(this.channelId, ch) { { this.channelId.value = ch.id } }
        AsChip(ch.name, ch.photoUrl, isSelected, onClick)
    }
}
