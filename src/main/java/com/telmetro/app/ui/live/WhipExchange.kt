/*
 * Runs an SDP exchange against the fixed whipUrl and returns its result, storing the value the
 * callback reports in whipSession.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.MutableState

internal class WhipExchange(
    private val whipUrl: String,
    private val whipSession: MutableState<String>
) {
    suspend fun exchange(sdp: String): String {
        return LiveSession.exchangeSdp(this.whipUrl, sdp) { this.whipSession.value = it }
    }
}
