package com.telmetro.app.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.delay

/**
 * Refreshes once, then ticks every 10s: sends a heartbeat every 3rd tick and
 * refreshes every 2nd tick unless a video is being watched.
 */
internal suspend fun refreshLoop(
    viewModel: HomeViewModel,
    state: State<HomeUiState>,
    showOnline: State<Boolean>,
    watchingVideo: MutableState<Boolean>,
) {
    var tick = 0
    // The first refresh passes whether me is loaded; later refreshes always pass true.
    viewModel.refresh(state.value.me != null)
    while (true) {
        // The heartbeat is sent at once, then every 30s (ticks 0, 3, 6…).
        if (tick % 3 == 0) {
            viewModel.heartbeat(if (showOnline.value) "online" else "offline")
        }
        delay(10_000)
        tick++
        if (tick % 2 == 0) {
            if (!watchingVideo.value) viewModel.refresh(true)
        }
    }
}
