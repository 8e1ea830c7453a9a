package com.telmetro.app.ui.main

import androidx.compose.runtime.Composable

import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.call.CallPhase
import com.telmetro.app.data.api.HostDto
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

/** Composes MainScreen again with all captured state. */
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
    val onSelect: (Boolean) -> Unit,
    val onBack: Function0<Unit>,
    val onDismiss: Function0<Unit>,
    val onAction: (String) -> Unit,
    val billing: PlayBilling,
    val phase: CallPhase,
    val onResult: (HostDto, String) -> Unit,
    val onRetry: Function0<Unit>,
    val content: (Long, String, String) -> Unit,
    val userId: Long?,
    val onClose: Function0<Unit>,
    val count: Int,
    val limit: Int,
    val offset: Int,
    val page: Int,
    val size: Int,
    val tab: Int,
) {
    /**
     * Arguments are positional and follow MainScreen's parameter order. Every field is a val, so a
     * replaced view model or callback is seen only once the parent builds a new object. Count,
     * limit, offset, page, size and tab (recomposition flags) have no use in a source call.
     */
    @Composable
    operator fun invoke() = MainScreen(
        home, wallet, withdraw, profile, discover, matches, conversations, chat, callHistory, notifications,
        membership, transactions, hostEarnings, safety, kyc, friends, reels, channel, live, advertise, enabled,
        onSelect, onBack, onDismiss, onAction, billing, phase, onResult, onRetry, content, userId, onClose,
    )
}
