/*
 * Effect cleanup that closes the given LiveSession on dispose; a null session is ignored.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.DisposableEffectResult

internal class LiveSessionDisposable(private val session: LiveSession?) : DisposableEffectResult {
    override fun dispose() {
        if (this.session != null) {
            this.session.close();
        }
    }
}
