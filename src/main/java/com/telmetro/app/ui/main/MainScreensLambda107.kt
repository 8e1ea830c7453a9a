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

// Holds the captured arguments and forwards them, with the composer and flag, to mainScreensThird.
class MainScreensLambda107(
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
   * mainScreensThird receives these arguments strictly by position, so the order here must match
   * its declaration. Reordering same-typed neighbours still type-checks and would wire things
   * wrongly without any error. This covers callback2, callback3, callback5 and callback7 (all
   * Function0), callback1 and callback4 (both Function1), and value1 to value6 (all Int). Because
   * every captured field is a val, each invocation repeats the same values; only composer and
   * changed come from the caller. Neither a null composer nor a null limit is checked before being
   * handed on.
   */
  override fun invoke(composer: Composer?, changed: Int): Unit = mainScreensThird(homeViewModel, walletViewModel, withdrawViewModel, profileViewModel, discoverViewModel, matchesViewModel, conversationsViewModel, chatViewModel, callHistoryViewModel, notificationsViewModel, membershipViewModel, transactionsViewModel, hostEarningsViewModel, safetyViewModel, kycViewModel, friendsViewModel, reelsViewModel, channelViewModel, liveViewModel, advertiseViewModel, flag, callback1, callback2, callback3, callback4, billing, phase, content, callback5, callback6, limit, callback7, value1, value2, value3, value4, value5, value6, composer, changed)
}
