package com.telmetro.app.call

import com.telmetro.app.data.api.CallDto
import com.telmetro.app.data.api.GiftDto

/** UI model for the call screen — phase plus call-level info + beautifier state. */
data class CallUiState(
    val phase: CallPhase = CallPhase.IDLE,
    val call: CallDto? = null,
    val otherName: String = "",
    val video: Boolean = false,
    val message: String? = null,
    val lowBalance: Boolean = false,
    val graceSecondsLeft: Int? = null,
    val muted: Boolean = false,
    val cameraOn: Boolean = true,
    val speakerOn: Boolean = false,
    val connectedAtMillis: Long? = null,
    val filter: VideoFilter = VideoFilter.NONE,
    val makeup: Makeup = Makeup(),
    val beauty: BeautySettings = BeautySettings(),
    val gifts: List<GiftDto> = emptyList(),
    val balance: String? = null,
    val sendingGift: Boolean = false,
    val giftBanner: GiftBanner? = null,
    val messages: List<CallTextMessage> = emptyList(),
    val sendingText: Boolean = false,
)
