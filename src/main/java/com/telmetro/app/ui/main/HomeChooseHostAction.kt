/*
 * When invoked, writes its host into the shared Compose state that holds the chosen host.
 */
package com.telmetro.app.ui.main

import androidx.compose.runtime.MutableState
import com.telmetro.app.data.api.HostDto

internal class HomeChooseHostAction(
    private val host: HostDto,
    private val chosen: MutableState<HostDto?>
) : () -> Unit {
    override fun invoke() {
        chosen.value = host
    }
}
