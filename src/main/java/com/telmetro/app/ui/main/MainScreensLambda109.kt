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

// Holds the captured arguments and forwards them, with the composer and flag, to mainScreensFourth.
class MainScreensLambda109(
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
   * Arguments are bound to mainScreensFourth by position, so this sequence must mirror its
   * parameter order. Type checking only guards arguments of differing types. An exchange among the
   * Function0 callbacks (2, 3, 5, 7), between the Function1 callbacks 1 and 4, or among the six
   * Int values compiles cleanly but delivers the wrong value. The fields are vals set once at
   * construction, so every call forwards identical captures, and only composer and changed change
   * per call. A null composer or null limit passes through untouched, since no check occurs here.
   */
  override fun invoke(composer: Composer?, changed: Int): Unit = mainScreensFourth(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, flag, callback1, callback2, callback3, callback4, billing, phase, content, callback5, callback6, limit, callback7, value1, value2, value3, value4, value5, value6, composer, changed)
}
