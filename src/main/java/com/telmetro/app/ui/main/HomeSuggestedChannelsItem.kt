/*
 * Grid item that renders ChannelsToFollowCard from the home state's suggested channels, mapping
 * the home screen's open, follow and see-more callbacks onto the card's onOpenChannel, onFollow
 * and onSeeAll parameters.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.telmetro.app.ui.channels.ChannelsToFollowCard

internal class HomeSuggestedChannelsItem(
    private val state: HomeUiState,
    private val onOpenChannel: (Long) -> Unit,
    private val onFollowSuggestedChannel: (Long) -> Unit,
    private val onMoreSuggestedChannels: () -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content() = ChannelsToFollowCard(
        channels = state.suggestedChannels,
        onOpenChannel = onOpenChannel,
        onFollow = onFollowSuggestedChannel,
        onSeeAll = onMoreSuggestedChannels
    )
}
