package com.telmetro.app.ui.reels

import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.ReelDto

/**
 * One swipeable page in the reels player: either a real reel or a sponsored
 * ad placed at a pager slot.
 */
sealed interface ReelPage {
    data class Video(val reel: ReelDto) : ReelPage
    /**
     * Slot is part of equality, so one ad repeated at several slots stays distinct.
     */
    data class Sponsored(val ad: AdDto, val slot: Int) : ReelPage
}
