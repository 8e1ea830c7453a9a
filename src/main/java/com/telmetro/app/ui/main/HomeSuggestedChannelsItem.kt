package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.telmetro.app.ui.channels.ChannelsToFollowCard

/**
 * Grid item for the suggested-channels card. All callbacks pass straight through.
 */
private class HomeSuggestedChannelsItem(
    private val state: HomeUiState,
    private val onOpenChannel: (Long) -> Unit,
    private val onFollowSuggestedChannel: (Long) -> Unit,
    private val onMoreSuggestedChannels: () -> Unit
) : @Composable LazyGridItemScope.() -> Unit {
    /**
     * Follow and open both receive the channel id, while see-all takes no argument.
     */
    @Composable
    override fun invoke(p1: LazyGridItemScope) = ChannelsToFollowCard(
        channels = state.suggestedChannels,
        onOpenChannel = onOpenChannel,
        onFollow = onFollowSuggestedChannel,
        onSeeAll = onMoreSuggestedChannels
    )
}
