package com.telmetro.app.ui.main

import androidx.compose.runtime.Composable
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.UserDto

/**
 * Holds the user and every callback for AccountMenu so the call can be replayed with
 * identical values. user, channels, changed and changed1 are fixed when the instance is built and
 * never refreshed.
 */
class AccountMenuRestart(val user: UserDto, val onEditProfile: () -> Unit, val onNotifications: () -> Unit, val onWallet: () -> Unit, val onTransactions: () -> Unit, val onEarnings: () -> Unit, val onCallHistory: () -> Unit, val onMembership: () -> Unit, val onFriends: () -> Unit, val onSafety: () -> Unit, val onKyc: () -> Unit, val channels: List<ChannelDto>, val onChannels: () -> Unit, val onAdvertise: () -> Unit, val onExit: () -> Unit, val onOpenChannel: (Long) -> Unit, val onNavigate: (String) -> Unit, val onDeleteAccount: (String?, String?, (String?) -> Unit) -> Unit, val onLogout: () -> Unit, val changed: Int, val changed1: Int) {
    /** Composes AccountMenu in its parameter order; changed and changed1 (recomposition flags) have no use in a direct call. */
    @Composable
    operator fun invoke() {
        AccountMenu(user, onEditProfile, onNotifications, onWallet, onTransactions, onEarnings, onCallHistory, onMembership, onFriends, onSafety, onKyc, channels, onChannels, onAdvertise, onExit, onOpenChannel, onNavigate, onDeleteAccount, onLogout)
    }
}
