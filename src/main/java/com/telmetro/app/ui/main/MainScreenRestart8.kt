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
class MainScreenRestart8(
    val f0: HomeViewModel,
    val f1: WalletViewModel,
    val f2: WithdrawViewModel,
    val f3: ProfileViewModel,
    val f4: DiscoverViewModel,
    val f5: MatchesViewModel,
    val f6: ConversationsViewModel,
    val f7: ChatViewModel,
    val f8: CallHistoryViewModel,
    val f9: NotificationsViewModel,
    val f10: MembershipViewModel,
    val f11: TransactionsViewModel,
    val f12: HostEarningsViewModel,
    val f13: SafetyViewModel,
    val f14: KycViewModel,
    val f15: FriendsViewModel,
    val f16: ReelsViewModel,
    val f17: ChannelViewModel,
    val f18: LiveViewModel,
    val f19: AdvertiseViewModel,
    val f20: Boolean,
    val f21: (Any?) -> Unit,
    val f22: () -> Unit,
    val f23: () -> Unit,
    val f24: (Any?) -> Unit,
    val f25: PlayBilling,
    val f26: CallPhase,
    val f27: (Any?, Any?) -> Unit,
    val f28: () -> Unit,
    val f29: (Long, String, String) -> Unit,
    val f30: Long?,
    val f31: () -> Unit,
    val f32: Int,
    val f33: Int,
    val f34: Int,
    val f35: Int,
    val f36: Int,
    val f37: Int
) {
    /**
     * Composes MainScreen with the values fixed at construction, f0 through f31 in its parameter
     * order; f32 to f37 (recomposition flags) have no use in a direct call.
     */
    @Composable
    operator fun invoke() {
        MainScreen(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20, f21, f22, f23, f24, f25, f26, f27, f28, f29, f30, f31)
    }
}
