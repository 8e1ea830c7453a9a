package com.telmetro.app.ui.reels

import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.ReelCommentDto
import com.telmetro.app.data.api.ReelDto
import com.telmetro.app.data.api.ReelSoundDto

/**
 * Defaults describe the state before any data: loading starts true and every list is empty. All
 * fields are vals, so each change produces a new state via copy.
 */
data class ReelsUiState(
    val loading: Boolean = true,
    val reels: List<ReelDto> = emptyList(),
    val nextPage: Int? = null,
    val loadingMore: Boolean = false,
    val uploading: Boolean = false,
    val message: String? = null,
    val commentsFor: Long? = null,
    val comments: List<ReelCommentDto> = emptyList(),
    val commentsLoading: Boolean = false,
    val commentInput: String = "",
    val sendingComment: Boolean = false,
    /** Sound to record with, when set. */
    val recordingWithSound: ReelSoundDto? = null,
    /** Reel being dueted, when set. */
    val duetingWith: ReelDto? = null,
    /** Ads to show among the reels. */
    val ads: List<AdDto> = emptyList(),
)
