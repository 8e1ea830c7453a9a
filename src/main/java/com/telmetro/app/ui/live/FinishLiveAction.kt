/*
 * Ends a broadcast in a fixed order: it ends publishing, closes the session, and then calls
 * endBroadcast on the view model.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.MutableState

internal class FinishLiveAction(
    private val whipUrl: String?,
    private val session: LiveSession?,
    private val viewModel: LiveViewModel,
    private val whipSession: MutableState<String>
) {
    suspend fun run() {
        // With no URL this step is skipped, and endBroadcast still runs.
        if (this.whipUrl != null) {
            LiveSession.endPublish(this.whipUrl, this.whipSession.value);
        }
        if (this.session != null) {
            this.session.close();
        }
        this.viewModel.endBroadcast();
    }
}
