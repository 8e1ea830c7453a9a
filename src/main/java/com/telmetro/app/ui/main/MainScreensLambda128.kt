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
 * compactDensity stays nullable and is forwarded as is, including null.
 */
class MainScreensLambda128(val homeViewModel: HomeViewModel, val walletViewModel: WalletViewModel, val withdrawViewModel: WithdrawViewModel, val profileViewModel: ProfileViewModel, val discoverViewModel: DiscoverViewModel, val matchesViewModel: MatchesViewModel, val conversationsViewModel: ConversationsViewModel, val chatViewModel: ChatViewModel, val callHistoryViewModel: CallHistoryViewModel, val notificationsViewModel: NotificationsViewModel, val membershipViewModel: MembershipViewModel, val transactionsViewModel: TransactionsViewModel, val hostEarningsViewModel: HostEarningsViewModel, val safetyViewModel: SafetyViewModel, val kycViewModel: KycViewModel, val friendsViewModel: FriendsViewModel, val reelsViewModel: ReelsViewModel, val channelViewModel: ChannelViewModel, val liveViewModel: LiveViewModel, val advertiseViewModel: AdvertiseViewModel, val incomingCount: Boolean, val onAvatarClick: (Any?) -> Unit, val onOpenRegistration: () -> Unit, val onMeetUp: () -> Unit, val onAcceptRequest: (Any?) -> Unit, val billing: PlayBilling, val callPhase: CallPhase, val onCloseIncomingLike: (Any?, Any?) -> Unit, val onOpenLikes: () -> Unit, val settings: (Any?, Any?, Any?) -> Unit, val compactDensity: Long?, val onOpenPlans: () -> Unit, val delayedMs: Int, val progress: Int, val status: Int, val rtt: Int, val preloadProgress: Int, val userLandmarks: Int) {
    /**
     * Composes MainScreen with the stored values, in its parameter order; delayedMs to
     * userLandmarks (recomposition flags) have no use in a source call.
     */
    @Composable
    operator fun invoke() {
        MainScreen(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, incomingCount, onAvatarClick, onOpenRegistration, onMeetUp, onAcceptRequest, billing, callPhase, onCloseIncomingLike, onOpenLikes, settings, compactDensity, onOpenPlans)
    }
}
