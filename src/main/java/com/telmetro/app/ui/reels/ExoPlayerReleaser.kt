/*
 * Serves as a DisposableEffect result that releases the given player when the effect is disposed.
 */
package com.telmetro.app.ui.reels

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerReleaser(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
