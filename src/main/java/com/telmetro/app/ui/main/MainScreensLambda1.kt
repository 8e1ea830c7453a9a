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

// Holds the captured arguments and forwards them, with the composer and flag, to mainScreensFirst.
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
) : Function2<Composer?, Int, Unit> {
  /**
   * Arguments are matched by position, so their order must follow mainScreensFirst's parameter
   * list exactly. Several neighbouring arguments share a type. callback2, callback3, callback5 and
   * callback7 are all Function0, callback1 and callback4 are both Function1, and value1 through
   * value6 are all Int. Swapping two of these still compiles but sends each to the wrong slot.
   * Every field is a val fixed at construction, so each call reuses the same captured values and
   * only composer and changed differ between calls. A null composer or a null limit is passed on
   * as is, with no check here.
   */
  override fun invoke(composer: Composer?, changed: Int): Unit = mainScreensFirst(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, flag, callback1, callback2, callback3, callback4, billing, phase, content, callback5, callback6, limit, callback7, value1, value2, value3, value4, value5, value6, composer, changed)
}
