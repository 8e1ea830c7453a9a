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

/** Recomposition restart lambda that re-enters the main screens with all captured state. */
class MainScreensThirdRestart(
    val home: HomeViewModel,
    val wallet: WalletViewModel,
    val withdraw: WithdrawViewModel,
    val profile: ProfileViewModel,
    val discover: DiscoverViewModel,
    val matches: MatchesViewModel,
    val conversations: ConversationsViewModel,
    val chat: ChatViewModel,
    val callHistory: CallHistoryViewModel,
    val notifications: NotificationsViewModel,
    val membership: MembershipViewModel,
    val transactions: TransactionsViewModel,
    val hostEarnings: HostEarningsViewModel,
    val safety: SafetyViewModel,
    val kyc: KycViewModel,
    val friends: FriendsViewModel,
    val reels: ReelsViewModel,
    val channel: ChannelViewModel,
    val live: LiveViewModel,
    val advertise: AdvertiseViewModel,
    val enabled: Boolean,
    val onSelect: Function1<Destination, Unit>,
    val onBack: Function0<Unit>,
    val onDismiss: Function0<Unit>,
    val onAction: Function1<Runnable, Unit>,
    val billing: PlayBilling,
    val phase: CallPhase,
    val onResult: Function2<Long, Int, Unit>,
    val onRetry: Function0<Unit>,
    val content: Function3<*, *, *, Unit>,
    val userId: Long?,
    val onClose: Function0<Unit>,
    val count: Int,
    val limit: Int,
    val offset: Int,
    val page: Int,
    val size: Int,
    val tab: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Invoked by the Compose runtime to re-run this scope with the values captured when the object
     * was created. The argument list must match restartMainScreensThird position by position,
     * ending with composer and changed. Six adjacent Int values (count, limit, offset, page, size,
     * tab) make a misordering compile without error and show up only as wrong paging or tab state.
     * Nothing here is re-read: every field is a val, so updated view models or callbacks apply
     * only after the parent builds a new restart object.
     */
    override fun invoke(composer: Composer, changed: Int) = restartMainScreensThird(
        home, wallet, withdraw, profile, discover, matches, conversations, chat, callHistory, notifications,
        membership, transactions, hostEarnings, safety, kyc, friends, reels, channel, live, advertise, enabled,
        onSelect, onBack, onDismiss, onAction, billing, phase, onResult, onRetry, content, userId, onClose,
        count, limit, offset, page, size, tab, composer, changed
    )
}
