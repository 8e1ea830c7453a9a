package com.telmetro.app.ui.channels

import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.LiveStreamDto
import com.telmetro.app.data.api.PostDto

/** UI state for channels, including the live stream of the viewed channel. */
data class ChannelUiState(
    val mine: List<ChannelDto> = emptyList(),
    val loadingMine: Boolean = true,
    val saving: Boolean = false,
    val message: String? = null,
    val viewing: ChannelDto? = null,        // channel currently opened
    val viewingLoading: Boolean = false,
    val posts: List<PostDto> = emptyList(), // posts of the viewed channel
    val postsNextPage: Int? = null,
    val posting: Boolean = false,
    val liveNow: LiveStreamDto? = null,     // live stream running in the viewed channel
)
