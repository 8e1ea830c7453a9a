package com.telmetro.app.ui.reels

/**
 * Edits for a reel: clip trim and speed, a text overlay and the cover frame.
 * All fields optional; defaults mean "no edit".
 */
data class ReelEdits(
    val trimStartMs: Int? = null,
    val trimEndMs: Int? = null,
    val speed: Float = 1f,
    val text: String? = null,
    val textColor: String? = null,
    val textSize: Int = 42,
    val textX: Float = 0.5f,
    val textY: Float = 0.85f,
    val coverAtMs: Int = 0,
)
