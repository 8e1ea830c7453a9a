/*
 * A click handler that launches FinishLiveAction in the given scope so that the suspend teardown
 * runs off the click call.
 */
package com.telmetro.app.ui.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FinishLiveClick(
    private val scope: CoroutineScope,
    private val whipUrl: String?,
    private val session: LiveSession?,
    private val viewModel: LiveViewModel,
    private val whipSession: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // whipSession is passed as state, so its value is read when the action runs.
            FinishLiveAction(whipUrl, session, viewModel, whipSession).run()
        }
    }
}
