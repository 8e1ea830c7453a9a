package com.telmetro.app.ui.main

import androidx.compose.runtime.Composer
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
import kotlin.jvm.functions.Function2

/**
 * Stores every argument of mainScreensComposable131 as a val, so the same call can be repeated
 * later from just a Composer and a change mask. The values are fixed at construction. A later
 * invoke passes these stored values, not current state, so anything that must differ between calls
 * has to come through a view model or a callback. compactDensity stays nullable and is forwarded
 * as is, including null.
 */
class MainScreensLambda131(val homeViewModel: HomeViewModel, val walletViewModel: WalletViewModel, val withdrawViewModel: WithdrawViewModel, val profileViewModel: ProfileViewModel, val discoverViewModel: DiscoverViewModel, val matchesViewModel: MatchesViewModel, val conversationsViewModel: ConversationsViewModel, val chatViewModel: ChatViewModel, val callHistoryViewModel: CallHistoryViewModel, val notificationsViewModel: NotificationsViewModel, val membershipViewModel: MembershipViewModel, val transactionsViewModel: TransactionsViewModel, val hostEarningsViewModel: HostEarningsViewModel, val safetyViewModel: SafetyViewModel, val kycViewModel: KycViewModel, val friendsViewModel: FriendsViewModel, val reelsViewModel: ReelsViewModel, val channelViewModel: ChannelViewModel, val liveViewModel: LiveViewModel, val advertiseViewModel: AdvertiseViewModel, val incomingCount: Boolean, val onAvatarClick: (Any?) -> Any, val onOpenRegistration: () -> Any, val onMeetUp: () -> Any, val onAcceptRequest: (Any?) -> Any, val billing: PlayBilling, val callPhase: CallPhase, val onCloseIncomingLike: (Any?, Any?) -> Any, val onOpenLikes: () -> Any, val settings: (Any?, Any?, Any?) -> Any, val compactDensity: Long?, val onOpenPlans: () -> Any, val delayedMs: Int, val progress: Int, val status: Int, val rtt: Int, val preloadProgress: Int, val userLandmarks: Int) : Function2<Composer, Int, Any> {
    /**
     * p1 is the Composer the call runs in and p2 is the changed-bits mask. Both are supplied fresh
     * on each invocation rather than stored, so one instance can be reused across calls.
     */
    override fun invoke(p1: Composer, p2: Int): Any {
        // Named arguments keep this mapping independent of parameter order, so reordering the
        // composable's parameters needs no change here. Adding, removing or renaming a parameter
        // must be mirrored in the fields above, or this call stops compiling.
        return mainScreensComposable131(
            homeViewModel = this.homeViewModel,
            walletViewModel = this.walletViewModel,
            withdrawViewModel = this.withdrawViewModel,
            profileViewModel = this.profileViewModel,
            discoverViewModel = this.discoverViewModel,
            matchesViewModel = this.matchesViewModel,
            conversationsViewModel = this.conversationsViewModel,
            chatViewModel = this.chatViewModel,
            callHistoryViewModel = this.callHistoryViewModel,
            notificationsViewModel = this.notificationsViewModel,
            membershipViewModel = this.membershipViewModel,
            transactionsViewModel = this.transactionsViewModel,
            hostEarningsViewModel = this.hostEarningsViewModel,
            safetyViewModel = this.safetyViewModel,
            kycViewModel = this.kycViewModel,
            friendsViewModel = this.friendsViewModel,
            reelsViewModel = this.reelsViewModel,
            channelViewModel = this.channelViewModel,
            liveViewModel = this.liveViewModel,
            advertiseViewModel = this.advertiseViewModel,
            incomingCount = this.incomingCount,
            onAvatarClick = this.onAvatarClick,
            onOpenRegistration = this.onOpenRegistration,
            onMeetUp = this.onMeetUp,
            onAcceptRequest = this.onAcceptRequest,
            billing = this.billing,
            callPhase = this.callPhase,
            onCloseIncomingLike = this.onCloseIncomingLike,
            onOpenLikes = this.onOpenLikes,
            settings = this.settings,
            compactDensity = this.compactDensity,
            onOpenPlans = this.onOpenPlans,
            delayedMs = this.delayedMs,
            progress = this.progress,
            status = this.status,
            rtt = this.rtt,
            preloadProgress = this.preloadProgress,
            userLandmarks = this.userLandmarks,
            `$composer` = p1,
            `$changed` = p2
        )
    }
}
