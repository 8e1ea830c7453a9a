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
class MainScreenRestart1(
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
    val available: Boolean,
    val onAvailableChange: (Boolean) -> Unit,
    val keepAppReachable: Function0<Unit>,
    val onExit: Function0<Unit>,
    val onNavigate: (String) -> Unit,
    val billing: PlayBilling,
    val phase: CallPhase,
    val onStartCall: (HostDto, String) -> Unit,
    val onRandomCall: Function0<Unit>,
    val onCallAt: (Long, String, String) -> Unit,
    val openConversationId: Long?,
    val onConversationOpened: Function0<Unit>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val changed4: Int,
    val changed5: Int,
) {
    /**
     * Arguments are positional and follow MainScreen's parameter order. Every field is a val, so a
     * replaced view model or callback is seen only once the parent builds a new object. The
     * trailing changed to changed5 (recomposition flags) have no use in a direct call.
     */
    @Composable
    operator fun invoke() = MainScreen(
        home, wallet, withdraw, profile, discover, matches, conversations, chat, callHistory, notifications,
        membership, transactions, hostEarnings, safety, kyc, friends, reels, channel, live, advertise, available,
        onAvailableChange, keepAppReachable, onExit, onNavigate, billing, phase, onStartCall, onRandomCall, onCallAt, openConversationId, onConversationOpened,
    )
}
