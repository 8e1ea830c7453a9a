/*
 * Beauty-filter options with defaults; normalized() returns a copy with each intensity clamped
 * into a fixed range.
 */
package com.telmetro.app.call

import kotlin.ranges.coerceIn

data class BeautySettings(
    val enabled: Boolean = false,
    val skinSmooth: Int = 50,
    val brightness: Int = 20,
    val skinTone: SkinTone = SkinTone.NATURAL,
    val faceGlow: Int = 30,
    val eyeEnhancement: Int = 20,
    val teethWhitening: Int = 15,
    val blemishRemoval: Int = 40,
) {
    /**
     * Eye enhancement and teeth whitening cap at 50, the rest at 100; for example, brightness 130
     * becomes 100 and teethWhitening -5 becomes 0.
     */
    fun normalized(): BeautySettings = copy(
        skinSmooth = skinSmooth.coerceIn(0, 100),
        brightness = brightness.coerceIn(0, 100),
        faceGlow = faceGlow.coerceIn(0, 100),
        eyeEnhancement = eyeEnhancement.coerceIn(0, 50),
        teethWhitening = teethWhitening.coerceIn(0, 50),
        blemishRemoval = blemishRemoval.coerceIn(0, 100),
    )
}
