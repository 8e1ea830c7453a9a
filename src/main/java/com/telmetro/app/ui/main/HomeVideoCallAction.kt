/*
 * Starts a call with its host, always passing the literal call type "video".
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.HostDto

internal class HomeVideoCallAction(
    private val onCall: (HostDto, String) -> Unit,
    private val host: HostDto
) : () -> Unit {
    override fun invoke() {
        return onCall(host, "video")
    }
}
