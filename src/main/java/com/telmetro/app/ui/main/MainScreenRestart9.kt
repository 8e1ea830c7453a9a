/*
 * Captures every argument MainScreen needs at construction and replays them when invoked, turning
 * the screen into a value that can be called later with no parameters. Since every field is a val,
 * repeated calls always pass the same references and flags. Anything that changes on screen must
 * change inside the view models those references point to. The six Int values at the end are
 * stored with the rest but take no part in the call.
 */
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

// Composable content that passes the captured screen state on to its body.
class MainScreenRestart9(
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
    val onAvailableChange: (Any?) -> Unit,
    val keepAppReachable: () -> Unit,
    val onExit: () -> Unit,
    val onNavigate: (Any?) -> Unit,
    val billing: PlayBilling,
    val phase: CallPhase,
    val onStartCall: (Any?, Any?) -> Unit,
    val onRandomCall: () -> Unit,
    val onCallAt: (Long, String, String) -> Unit,
    val openConversationId: Long?,
    val onConversationOpened: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val changed4: Int,
    val changed5: Int
) {
    /**
     * Composes MainScreen with the values fixed at construction, home through onConversationOpened
     * in its parameter order; changed to changed5 (recomposition flags) have no use in a direct call.
     */
    @Composable
    operator fun invoke() {
        // The order here must mirror MainScreen's parameters one for one, because nothing but
        // position ties a field to its parameter, and same-typed callbacks like keepAppReachable
        // and onConversationOpened could be exchanged without any compile error. Fields typed with
        // Any? parameters, such as onNavigate and onStartCall, fit MainScreen's narrower String
        // and HostDto callback types because a Kotlin function that accepts any value may be used
        // where one accepting a more specific type is required.
        MainScreen(home, wallet, withdraw, profile, discover, matches, conversations, chat, callHistory, notifications, membership, transactions, hostEarnings, safety, kyc, friends, reels, channel, live, advertise, available, onAvailableChange, keepAppReachable, onExit, onNavigate, billing, phase, onStartCall, onRandomCall, onCallAt, openConversationId, onConversationOpened)
    }
}
