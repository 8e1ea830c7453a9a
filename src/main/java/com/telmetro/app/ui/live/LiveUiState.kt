/*
 * Holds one immutable snapshot of the live screen: phase, stream, WHIP and WHEP URLs with ICE
 * servers, viewers, comments, end summary and error.
 */
package com.telmetro.app.ui.live

import com.telmetro.app.data.api.IceServerDto
import com.telmetro.app.data.api.LiveCommentDto
import com.telmetro.app.data.api.LiveEndResponse
import com.telmetro.app.data.api.LiveStreamDto

/**
 * Every field has a default, so LiveUiState() means IDLE with no stream, zero viewers and empty
 * lists; postState and postError track posting separately from phase and error.
 */
data class LiveUiState(
    val phase: LivePhase = LivePhase.IDLE,
    val stream: LiveStreamDto? = null,
    val whipUrl: String? = null,
    val whepUrl: String? = null,
    val iceServers: List<IceServerDto> = emptyList(),
    val viewersCount: Int = 0,
    val comments: List<LiveCommentDto> = emptyList(),
    val error: String? = null,
    val endSummary: LiveEndResponse? = null,
    val postState: PostLiveState = PostLiveState.IDLE,
    val postError: String? = null,
)
