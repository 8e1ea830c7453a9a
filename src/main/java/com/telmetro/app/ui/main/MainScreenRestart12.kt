package com.telmetro.app.ui.main

import androidx.compose.runtime.Composable
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.call.CallPhase
import com.telmetro.app.ui.ads.AdvertiseViewModel
import com.telmetro.app.ui.calls.CallHistoryViewModel
import com.telmetro.app.ui.channels.ChannelViewModel
import com.telmetro.app.ui.chat.ChatViewModel
import com.telmetro.app.ui.chat.ConversationsViewModel
import com.telmetro.app.ui.discover.DiscoverViewModel
import com.telmetro.app.ui.friends.FriendsViewModel
import com.telmetro.app.ui.host.HostEarningsViewModel
import com.telmetro.app.ui.kyc.KycViewModel
import com.telmetro.app.ui.live.LiveViewModel
import com.telmetro.app.ui.matches.MatchesViewModel
import com.telmetro.app.ui.membership.MembershipViewModel
import com.telmetro.app.ui.notifications.NotificationsViewModel
import com.telmetro.app.ui.profile.ProfileViewModel
import com.telmetro.app.ui.reels.ReelsViewModel
import com.telmetro.app.ui.safety.SafetyViewModel
import com.telmetro.app.ui.wallet.TransactionsViewModel
import com.telmetro.app.ui.wallet.WalletViewModel
import com.telmetro.app.ui.wallet.WithdrawViewModel

/**
 * Stores every argument of MainScreen as a val, so the same call can be repeated later. The
 * values are fixed at construction. A later invoke passes these stored values, not current state,
 * so anything that must differ between calls has to come through a view model or a callback.
 * openConversationId stays nullable and is forwarded as is, including null.
 */
class MainScreenRestart12(val homeViewModel: HomeViewModel, val walletViewModel: WalletViewModel, val withdrawViewModel: WithdrawViewModel, val profileViewModel: ProfileViewModel, val discoverViewModel: DiscoverViewModel, val matchesViewModel: MatchesViewModel, val conversationsViewModel: ConversationsViewModel, val chatViewModel: ChatViewModel, val callHistoryViewModel: CallHistoryViewModel, val notificationsViewModel: NotificationsViewModel, val membershipViewModel: MembershipViewModel, val transactionsViewModel: TransactionsViewModel, val hostEarningsViewModel: HostEarningsViewModel, val safetyViewModel: SafetyViewModel, val kycViewModel: KycViewModel, val friendsViewModel: FriendsViewModel, val reelsViewModel: ReelsViewModel, val channelViewModel: ChannelViewModel, val liveViewModel: LiveViewModel, val advertiseViewModel: AdvertiseViewModel, val available: Boolean, val onAvailableChange: (Any?) -> Unit, val keepAppReachable: () -> Unit, val onExit: () -> Unit, val onNavigate: (Any?) -> Unit, val billing: PlayBilling, val callPhase: CallPhase, val onStartCall: (Any?, Any?) -> Unit, val onRandomCall: () -> Unit, val onCallAt: (Any?, Any?, Any?) -> Unit, val openConversationId: Long?, val onConversationOpened: () -> Unit, val changed: Int, val changed1: Int, val changed2: Int, val changed3: Int, val changed4: Int, val changed5: Int) {
    /**
     * Composes MainScreen with the stored values, in its parameter order; changed to
     * changed5 (recomposition flags) have no use in a direct call.
     */
    @Composable
    operator fun invoke() {
        MainScreen(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, available, onAvailableChange, keepAppReachable, onExit, onNavigate, billing, callPhase, onStartCall, onRandomCall, onCallAt, openConversationId, onConversationOpened)
    }
}
