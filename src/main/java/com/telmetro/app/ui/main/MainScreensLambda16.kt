package com.telmetro.app.ui.main

import androidx.compose.runtime.Composable
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.UserDto

/**
 * Holds the user and every callback for AccountMenu so the call can be replayed with
 * identical values. user, relevant, snoozeUntil and right are fixed when the instance is built and
 * never refreshed.
 */
class MainScreensLambda16(val user: UserDto, val drafts: () -> Unit, val dark: () -> Unit, val light: () -> Unit, val milestones: () -> Unit, val now: () -> Unit, val unreadAdmin: () -> Unit, val onBoost: () -> Unit, val privacy: () -> Unit, val safetyCenter: () -> Unit, val hiddenProfiles: () -> Unit, val relevant: List<ChannelDto>, val active: () -> Unit, val recent: () -> Unit, val onCall: () -> Unit, val hosts: (Long) -> Unit, val trim: (String) -> Unit, val onPickAvatar: (String?, String?, (String?) -> Unit) -> Unit, val border: () -> Unit, val snoozeUntil: Int, val right: Int) {
    /** Composes AccountMenu in its parameter order; snoozeUntil and right (recomposition flags) have no use in a source call. */
    @Composable
    operator fun invoke() {
        AccountMenu(user, drafts, dark, light, milestones, now, unreadAdmin, onBoost, privacy, safetyCenter, hiddenProfiles, relevant, active, recent, onCall, hosts, trim, onPickAvatar, border)
    }
}
