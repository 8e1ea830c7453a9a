package com.telmetro.app.ui.main

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

// Photo-change collector of HostTile: forwards each emitted photo index to the latest
// onPhotoChange callback.
internal class HostTilePhotoCollector(
    private val latestOnPhotoChange: State<(Int) -> Unit>
) : FlowCollector<Int> {
    /**
     * The callback is looked up from the State on every emission, so a replaced callback receives
     * later indices.
     */
    override suspend fun emit(value: Int) {
        latestOnPhotoChange.value.invoke(value)
    }
}
