/*
 * Closes the given live session when a Compose disposable effect is disposed.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.DisposableEffectResult

class LiveWatchDisposable(
    private val session: LiveSession?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null session makes disposal do nothing.
        session?.close()
    }
}
