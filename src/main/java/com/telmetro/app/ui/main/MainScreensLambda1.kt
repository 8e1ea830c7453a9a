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
class MainScreensLambda1(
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
    val flag: Boolean,
    val callback1: Function1<*, *>,
    val callback2: Function0<*>,
    val callback3: Function0<*>,
    val callback4: Function1<*, *>,
    val billing: PlayBilling,
    val phase: CallPhase,
    val content: Function2<*, *, *>,
    val callback5: Function0<*>,
    val callback6: Function3<*, *, *, *>,
    val limit: Long?,
    val callback7: Function0<*>,
    val value1: Int,
    val value2: Int,
    val value3: Int,
    val value4: Int,
    val value5: Int,
    val value6: Int,
) {
  /**
   * Arguments are matched by position, so their order must follow MainScreen's parameter list.
   * The callbacks keep their recovered erased types and are cast to their parameters' types here;
   * value1 to value6 (recomposition flags) have no use in a source call.
   */
  @Suppress("UNCHECKED_CAST")
  @Composable
  operator fun invoke() = MainScreen(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, flag, callback1 as (Boolean) -> Unit, callback2 as () -> Unit, callback3 as () -> Unit, callback4 as (String) -> Unit, billing, phase, content as (HostDto, String) -> Unit, callback5 as () -> Unit, callback6 as (Long, String, String) -> Unit, limit, callback7 as () -> Unit)
}
