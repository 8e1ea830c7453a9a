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

// Holds the captured arguments and composes MainScreen with them.
class MainScreenRestart6(
    val homeViewModel: HomeViewModel,
    val walletViewModel: WalletViewModel,
    val withdrawViewModel: WithdrawViewModel,
    val profileViewModel: ProfileViewModel,
    val discoverViewModel: DiscoverViewModel,
    val matchesViewModel: MatchesViewModel,
    val conversationsViewModel: ConversationsViewModel,
    val chatViewModel: ChatViewModel,
    val callHistoryViewModel: CallHistoryViewModel,
    val notificationsViewModel: NotificationsViewModel,
    val membershipViewModel: MembershipViewModel,
    val transactionsViewModel: TransactionsViewModel,
    val hostEarningsViewModel: HostEarningsViewModel,
    val safetyViewModel: SafetyViewModel,
    val kycViewModel: KycViewModel,
    val friendsViewModel: FriendsViewModel,
    val reelsViewModel: ReelsViewModel,
    val channelViewModel: ChannelViewModel,
    val liveViewModel: LiveViewModel,
    val advertiseViewModel: AdvertiseViewModel,
    val available: Boolean,
    val onAvailableChange: Function1<*, *>,
    val keepAppReachable: Function0<*>,
    val onExit: Function0<*>,
    val onNavigate: Function1<*, *>,
    val billing: PlayBilling,
    val phase: CallPhase,
    val onStartCall: Function2<*, *, *>,
    val onRandomCall: Function0<*>,
    val onCallAt: Function3<*, *, *, *>,
    val openConversationId: Long?,
    val onConversationOpened: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val changed4: Int,
    val changed5: Int,
) {
  /**
   * Arguments are matched by position, so their order must follow MainScreen's parameter list.
   * The callbacks keep their erased Function types and are cast to their parameters' types here;
   * changed to changed5 (recomposition flags) have no use in a direct call.
   */
  @Suppress("UNCHECKED_CAST")
  @Composable
  operator fun invoke() = MainScreen(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, available, onAvailableChange as (Boolean) -> Unit, keepAppReachable as () -> Unit, onExit as () -> Unit, onNavigate as (String) -> Unit, billing, phase, onStartCall as (HostDto, String) -> Unit, onRandomCall as () -> Unit, onCallAt as (Long, String, String) -> Unit, openConversationId, onConversationOpened as () -> Unit)
}
