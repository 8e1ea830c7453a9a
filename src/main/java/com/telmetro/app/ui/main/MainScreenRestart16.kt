/*
 * Packs the thirty-two arguments of MainScreen, plus six Ints, into one object so the screen can
 * be composed later by calling invoke with no arguments. The constructor only stores each argument
 * in its numbered field in parameter order, and invoke reads the fields back in that same order.
 * The position of a value in the constructor is therefore the position it takes in the MainScreen
 * call. Nothing is checked at construction, so a null view model, billing object, call phase or
 * callback is accepted and fails only when invoke runs.
 */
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

/** Holds the captured values and composes MainScreen with them. */
class MainScreenRestart16 {
    /**
     * Fields f$0 to f$19 hold the twenty view models in MainScreen's leading parameter order. Each
     * is declared nullable, but invoke asserts every one with !!, so a null here throws
     * NullPointerException at composition rather than at construction.
     */
    @JvmField val `f$0`: HomeViewModel?
    @JvmField val `f$1`: WalletViewModel?
    @JvmField val `f$2`: WithdrawViewModel?
    @JvmField val `f$3`: ProfileViewModel?
    @JvmField val `f$4`: DiscoverViewModel?
    @JvmField val `f$5`: MatchesViewModel?
    @JvmField val `f$6`: ConversationsViewModel?
    @JvmField val `f$7`: ChatViewModel?
    @JvmField val `f$8`: CallHistoryViewModel?
    @JvmField val `f$9`: NotificationsViewModel?
    @JvmField val `f$10`: MembershipViewModel?
    @JvmField val `f$11`: TransactionsViewModel?
    @JvmField val `f$12`: HostEarningsViewModel?
    @JvmField val `f$13`: SafetyViewModel?
    @JvmField val `f$14`: KycViewModel?
    @JvmField val `f$15`: FriendsViewModel?
    @JvmField val `f$16`: ReelsViewModel?
    @JvmField val `f$17`: ChannelViewModel?
    @JvmField val `f$18`: LiveViewModel?
    @JvmField val `f$19`: AdvertiseViewModel?
    @JvmField val `f$20`: Boolean
    /**
     * Fields f$21 to f$31 hold the callbacks with their type arguments erased to stars, mixed with
     * PlayBilling, CallPhase and the nullable Long. Of these, f$30 is the only value that reaches
     * MainScreen still nullable.
     */
    @JvmField val `f$21`: Function1<*, *>?
    @JvmField val `f$22`: Function0<*>?
    @JvmField val `f$23`: Function0<*>?
    @JvmField val `f$24`: Function1<*, *>?
    @JvmField val `f$25`: PlayBilling?
    @JvmField val `f$26`: CallPhase?
    @JvmField val `f$27`: Function2<*, *, *>?
    @JvmField val `f$28`: Function0<*>?
    @JvmField val `f$29`: Function3<*, *, *, *>?
    @JvmField val `f$30`: Long?
    @JvmField val `f$31`: Function0<*>?
    @JvmField val `f$32`: Int
    /**
     * These fields and f$32 are written once by the constructor, and no method shown here reads
     * them.
     */
    @JvmField val `f$33`: Int
    @JvmField val `f$34`: Int
    @JvmField val `f$35`: Int
    @JvmField val `f$36`: Int
    @JvmField val `f$37`: Int

    /**
     * Parameters map one-to-one onto f$0 through f$37 in the same order. Every one may be null
     * except available and the six trailing Ints. Because openConversationId is a nullable Long, null reaches the
     * target as null rather than as zero.
     */
    constructor(homeViewModel: HomeViewModel?, walletViewModel: WalletViewModel?, withdrawViewModel: WithdrawViewModel?, profileViewModel: ProfileViewModel?, discoverViewModel: DiscoverViewModel?, matchesViewModel: MatchesViewModel?, conversationsViewModel: ConversationsViewModel?, chatViewModel: ChatViewModel?, callHistoryViewModel: CallHistoryViewModel?, notificationsViewModel: NotificationsViewModel?, membershipViewModel: MembershipViewModel?, transactionsViewModel: TransactionsViewModel?, hostEarningsViewModel: HostEarningsViewModel?, safetyViewModel: SafetyViewModel?, kycViewModel: KycViewModel?, friendsViewModel: FriendsViewModel?, reelsViewModel: ReelsViewModel?, channelViewModel: ChannelViewModel?, liveViewModel: LiveViewModel?, advertiseViewModel: AdvertiseViewModel?, available: Boolean, onAvailableChange: Function1<*, *>?, keepAppReachable: Function0<*>?, onExit: Function0<*>?, onNavigate: Function1<*, *>?, playBilling: PlayBilling?, callPhase: CallPhase?, onStartCall: Function2<*, *, *>?, onRandomCall: Function0<*>?, onCallAt: Function3<*, *, *, *>?, openConversationId: Long?, onConversationOpened: Function0<*>?, changed: Int, changed1: Int, changed2: Int, changed3: Int, changed4: Int, changed5: Int) {
        this.`f$0` = homeViewModel
        this.`f$1` = walletViewModel
        this.`f$2` = withdrawViewModel
        this.`f$3` = profileViewModel
        this.`f$4` = discoverViewModel
        this.`f$5` = matchesViewModel
        this.`f$6` = conversationsViewModel
        this.`f$7` = chatViewModel
        this.`f$8` = callHistoryViewModel
        this.`f$9` = notificationsViewModel
        this.`f$10` = membershipViewModel
        this.`f$11` = transactionsViewModel
        this.`f$12` = hostEarningsViewModel
        this.`f$13` = safetyViewModel
        this.`f$14` = kycViewModel
        this.`f$15` = friendsViewModel
        this.`f$16` = reelsViewModel
        this.`f$17` = channelViewModel
        this.`f$18` = liveViewModel
        this.`f$19` = advertiseViewModel
        // The only primitive among the captured screen values, it cannot be null and passes to
        // MainScreen unchanged.
        this.`f$20` = available
        // The cast in invoke turns this into (Boolean) -> Unit but checks only that the object is
        // a Function1. A lambda expecting another argument type fails with ClassCastException only
        // when MainScreen calls it.
        this.`f$21` = onAvailableChange
        // keepAppReachable and onExit are both Function0 and sit next to each other. Swapping
        // their assignments or constructor arguments would still compile and would wire each
        // callback to the other's slot.
        this.`f$22` = keepAppReachable
        this.`f$23` = onExit
        this.`f$24` = onNavigate
        this.`f$25` = playBilling
        this.`f$26` = callPhase
        this.`f$27` = onStartCall
        this.`f$28` = onRandomCall
        this.`f$29` = onCallAt
        this.`f$30` = openConversationId
        this.`f$31` = onConversationOpened
        this.`f$32` = changed
        this.`f$33` = changed1
        this.`f$34` = changed2
        this.`f$35` = changed3
        this.`f$36` = changed4
        this.`f$37` = changed5
    }

    /**
     * Composes MainScreen with the values captured at construction, in its parameter order. The
     * fields keep their erased types, so each callback is cast to its parameter's type here;
     * the six trailing Ints (recomposition flags) have no use in a direct call.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // The arguments are evaluated left to right, so the first null in f$0 to f$19 order throws
        // before any later check runs. A null callback also throws NullPointerException at its
        // cast, because null cannot be cast to a non-null function type. MainScreen is not called
        // if any assertion or cast fails.
        MainScreen(this.`f$0`!!, this.`f$1`!!, this.`f$2`!!, this.`f$3`!!, this.`f$4`!!, this.`f$5`!!, this.`f$6`!!, this.`f$7`!!, this.`f$8`!!, this.`f$9`!!, this.`f$10`!!, this.`f$11`!!, this.`f$12`!!, this.`f$13`!!, this.`f$14`!!, this.`f$15`!!, this.`f$16`!!, this.`f$17`!!, this.`f$18`!!, this.`f$19`!!, this.`f$20`, this.`f$21` as (Boolean) -> Unit, this.`f$22` as () -> Unit, this.`f$23` as () -> Unit, this.`f$24` as (String) -> Unit, this.`f$25`!!, this.`f$26`!!, this.`f$27` as (HostDto, String) -> Unit, this.`f$28` as () -> Unit, this.`f$29` as (Long, String, String) -> Unit, this.`f$30`, this.`f$31` as () -> Unit)
    }
}
