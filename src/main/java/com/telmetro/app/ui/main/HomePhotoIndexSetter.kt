/*
 * Records the photo index selected for a host in a snapshot map keyed by host id, so each host has
 * one entry.
 */
package com.telmetro.app.ui.main

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.telmetro.app.data.api.HostDto

internal class HomePhotoIndexSetter(
    private val photoIndex: SnapshotStateMap<Long, Int>,
    private val host: HostDto
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        photoIndex[host.id] = index
    }
}
