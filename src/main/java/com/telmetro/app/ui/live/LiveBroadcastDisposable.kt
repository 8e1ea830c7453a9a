/*
 * Broadcast effect cleanup that ends publishing for the current URL and session, then leaves
 * through the view model.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LiveBroadcastDisposable(
    private val viewModel: LiveViewModel,
    private val currentWhipUrl: State<String?>,
    private val currentWhipSession: State<String>
) : DisposableEffectResult {

    override fun dispose() {
        val url = this.currentWhipUrl.value
        if (url != null) {
            // dispose cannot suspend, so endPublish runs in a new IO scope and leave() does not
            // wait for it; the session value is read only when the coroutine runs.
            CoroutineScope(Dispatchers.IO).launch {
                LiveSession.endPublish(url, this@LiveBroadcastDisposable.currentWhipSession.value)
            }
        }
        this.viewModel.leave()
    }
}
