/*
 * Stores one full set of MainScreen arguments in a class and replays them through invoke. The
 * constructor accepts nullable view models, billing and call phase, plus callbacks typed only by
 * their arity; invoke asserts each non-null and casts every callback back to its exact type. Data
 * moves one way: construction stores the values and each invoke reads them unchanged. Anything
 * that must differ between compositions therefore has to come through the view models or the
 * callbacks themselves. Nothing is checked at construction, so a null argument surfaces only when
 * invoke runs.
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

// Holds the captured arguments of a composable lambda and composes MainScreen with them.
class MainScreenRestart15(
    @JvmField val `f$0`: HomeViewModel?,
    @JvmField val `f$1`: WalletViewModel?,
    @JvmField val `f$2`: WithdrawViewModel?,
    @JvmField val `f$3`: ProfileViewModel?,
    @JvmField val `f$4`: DiscoverViewModel?,
    @JvmField val `f$5`: MatchesViewModel?,
    @JvmField val `f$6`: ConversationsViewModel?,
    @JvmField val `f$7`: ChatViewModel?,
    @JvmField val `f$8`: CallHistoryViewModel?,
    @JvmField val `f$9`: NotificationsViewModel?,
    @JvmField val `f$10`: MembershipViewModel?,
    @JvmField val `f$11`: TransactionsViewModel?,
    @JvmField val `f$12`: HostEarningsViewModel?,
    @JvmField val `f$13`: SafetyViewModel?,
    @JvmField val `f$14`: KycViewModel?,
    @JvmField val `f$15`: FriendsViewModel?,
    @JvmField val `f$16`: ReelsViewModel?,
    @JvmField val `f$17`: ChannelViewModel?,
    @JvmField val `f$18`: LiveViewModel?,
    @JvmField val `f$19`: AdvertiseViewModel?,
    @JvmField val `f$20`: Boolean,
    @JvmField val `f$21`: Function1<*, *>?,
    @JvmField val `f$22`: Function0<*>?,
    @JvmField val `f$23`: Function0<*>?,
    @JvmField val `f$24`: Function1<*, *>?,
    @JvmField val `f$25`: PlayBilling?,
    @JvmField val `f$26`: CallPhase?,
    @JvmField val `f$27`: Function2<*, *, *>?,
    @JvmField val `f$28`: Function0<*>?,
    @JvmField val `f$29`: Function3<*, *, *, *>?,
    @JvmField val `f$30`: Long?,
    @JvmField val `f$31`: Function0<*>?,
    @JvmField val `f$32`: Int,
    @JvmField val `f$33`: Int,
    @JvmField val `f$34`: Int,
    @JvmField val `f$35`: Int,
    @JvmField val `f$36`: Int,
    @JvmField val `f$37`: Int
) {

    /**
     * Composes MainScreen with the values captured at construction, in its parameter order. The
     * fields keep their erased types, so each callback is cast to its parameter's type here;
     * the six trailing Ints (recomposition flags) have no use in a direct call.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Each !! throws a NullPointerException during composition if its field is null, and a
        // cast of a null callback field to a non-null function type also throws. f$20 (a Boolean)
        // and f$30 (passed on as a nullable Long) need no check. Because of type erasure, each
        // cast verifies only the Function arity. For example, f$27 becomes (HostDto, String) ->
        // Unit as long as it is any Function2. A callback built for other parameter types fails
        // only when MainScreen later calls it.
        MainScreen(`f$0`!!, `f$1`!!, `f$2`!!, `f$3`!!, `f$4`!!, `f$5`!!, `f$6`!!, `f$7`!!, `f$8`!!, `f$9`!!, `f$10`!!, `f$11`!!, `f$12`!!, `f$13`!!, `f$14`!!, `f$15`!!, `f$16`!!, `f$17`!!, `f$18`!!, `f$19`!!, `f$20`, `f$21` as (Boolean) -> Unit, `f$22` as () -> Unit, `f$23` as () -> Unit, `f$24` as (String) -> Unit, `f$25`!!, `f$26`!!, `f$27` as (HostDto, String) -> Unit, `f$28` as () -> Unit, `f$29` as (Long, String, String) -> Unit, `f$30`, `f$31` as () -> Unit)
    }
}
