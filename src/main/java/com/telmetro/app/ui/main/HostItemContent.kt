/*
 * Renders one host tile of the lazy grid from a list position. Each host's shown photo position
 * sits in a snapshot map keyed by host id, and the tile's actions write back to that map, to the
 * chosen-host state or to the call callback.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.telmetro.app.data.api.HostDto

/** The item `itemContent` composable lambda for the lazy grid. */
internal class HostItemContent(
    private val items: List<HostDto>,
    private val photoIndex: SnapshotStateMap<Long, Int>,
    private val onCall: (HostDto, CallMode) -> Unit,
    private val chosen: MutableState<HostDto?>,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val host = items[index]
        // A host with no map entry yet shows photo 0.
        val idx = photoIndex[host.id] ?: 0
        HostTile(host, idx, HomePhotoIndexSetter(photoIndex, host), HomeChooseHostAction(host, chosen), HomeVideoCallAction(onCall, host))
    }
}
