package com.telmetro.app.ui.matches

import com.telmetro.app.data.api.LikesReceivedResponse
import com.telmetro.app.data.api.MatchDto
import com.telmetro.app.data.api.PersonResponse

/**
 * Loading starts true so the first frame shows progress, not an empty grid. The person fields
 * belong to the open profile.
 */
data class MatchesUiState(
    val loading: Boolean = true,
    val matches: List<MatchDto> = emptyList(),
    val likesReceived: LikesReceivedResponse = LikesReceivedResponse(),
    val likesSent: Int = 0,
    val error: String? = null,
    val message: String? = null,
    val person: PersonResponse? = null,
    val personLoading: Boolean = false,
)
