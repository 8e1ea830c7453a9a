package com.telmetro.app

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telmetro.app.call.CallPhase
import com.telmetro.app.call.CallScreen
import com.telmetro.app.ui.ads.AdvertiseViewModel
import com.telmetro.app.ui.agent.AgentApp
import com.telmetro.app.ui.agent.AgentViewModel
import com.telmetro.app.ui.auth.AuthFlow
import com.telmetro.app.ui.auth.AuthViewModel
import com.telmetro.app.ui.calls.CallHistoryViewModel
import com.telmetro.app.ui.channels.ChannelViewModel
import com.telmetro.app.ui.chat.ChatViewModel
import com.telmetro.app.ui.chat.ConversationsViewModel
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.discover.DiscoverViewModel
import com.telmetro.app.ui.friends.FriendsViewModel
import com.telmetro.app.ui.host.HostEarningsViewModel
import com.telmetro.app.ui.kyc.KycViewModel
import com.telmetro.app.ui.live.LiveViewModel
import com.telmetro.app.ui.main.HomeViewModel
import com.telmetro.app.ui.main.MainScreen
import com.telmetro.app.ui.matches.MatchesViewModel
import com.telmetro.app.ui.membership.MembershipViewModel
import com.telmetro.app.ui.notifications.NotificationsViewModel
import com.telmetro.app.ui.profile.ProfileViewModel
import com.telmetro.app.ui.reels.ReelsViewModel
import com.telmetro.app.ui.safety.SafetyViewModel
import com.telmetro.app.ui.update.AppUpdatePrompt
import com.telmetro.app.ui.wallet.TransactionsViewModel
import com.telmetro.app.ui.wallet.WalletViewModel
import com.telmetro.app.ui.wallet.WithdrawViewModel

@Composable
fun AppRoot(
    container: AppContainer,
    runWithPermissions: (needsVideo: Boolean, onGranted: () -> Unit) -> Unit,
    onExit: () -> Unit,
    onNavigate: (String) -> Unit,
    onAvailableChange: (Boolean) -> Unit,
    onDecline: () -> Unit,
    callDuration: State<Long>,
    onSignOut: () -> Unit,
) {
    val session by container.session.session.collectAsState()
    val available by container.session.availableForCalls.collectAsState()
    val callState by container.calls.state.collectAsState()

    // Keep the screen awake while a call is on screen.
    val activity = LocalContext.current as? Activity
    val inCall = callState.phase != CallPhase.IDLE
    // Keyed on inCall, so each change disposes the previous effect, and each onDispose sees the
    // inCall value its own effect was keyed with.
    DisposableEffect(inCall) {
        if (inCall) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Once no call is on screen, drop the lock-screen wake flags.
            if (!inCall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity?.setShowWhenLocked(false)
                activity?.setTurnScreenOn(false)
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when {
            // While the session is still null, only the gradient background is shown and no view
            // model is created.
            session == null -> Box(
                Modifier.fillMaxSize().background(brandGradient),
            )

            // The !! is needed because a delegated property cannot be smart-cast after the null
            // check above.
            session!!.token == null -> {
                val vm: AuthViewModel = viewModel { AuthViewModel(container.repository) }
                AuthFlow(vm)
            }

            session!!.isAgent -> {
                val vm: AgentViewModel = viewModel { AgentViewModel(container.repository) }
                // Both branches build a KycViewModel with a different flag. The distinct keys keep
                // them as separate instances, since without a key the store would hand back
                // whichever one was created first.
                val kycVm: KycViewModel = viewModel(key = "kyc-agent") {
                    KycViewModel(container.repository, true)
                }
                AgentApp(vm, kycVm)
            }

            else -> {
                // These view models live in the current ViewModelStoreOwner's store, so they are
                // reused rather than rebuilt when this branch leaves and re-enters composition.
                val home: HomeViewModel = viewModel { HomeViewModel(container.repository) }
                val wallet: WalletViewModel = viewModel { WalletViewModel(container.repository) }
                val withdraw: WithdrawViewModel = viewModel { WithdrawViewModel(container.repository) }
                val profile: ProfileViewModel = viewModel { ProfileViewModel(container.repository) }
                val discover: DiscoverViewModel = viewModel { DiscoverViewModel(container.repository) }
                val matches: MatchesViewModel = viewModel { MatchesViewModel(container.repository) }
                val conversations: ConversationsViewModel = viewModel { ConversationsViewModel(container.repository) }
                val chat: ChatViewModel = viewModel { ChatViewModel(container.repository) }
                val callHistory: CallHistoryViewModel = viewModel { CallHistoryViewModel(container.repository) }
                val notifications: NotificationsViewModel = viewModel { NotificationsViewModel(container.repository) }
                val membership: MembershipViewModel = viewModel { MembershipViewModel(container.repository) }
                val transactions: TransactionsViewModel = viewModel { TransactionsViewModel(container.repository) }
                val hostEarnings: HostEarningsViewModel = viewModel { HostEarningsViewModel(container.repository) }
                val safety: SafetyViewModel = viewModel { SafetyViewModel(container.repository) }
                val kycVm: KycViewModel = viewModel(key = "kyc-user") {
                    KycViewModel(container.repository, false)
                }
                val friends: FriendsViewModel = viewModel { FriendsViewModel(container.repository) }
                val reels: ReelsViewModel = viewModel { ReelsViewModel(container.repository) }
                val channels: ChannelViewModel = viewModel { ChannelViewModel(container.repository) }
                val lives: LiveViewModel = viewModel { LiveViewModel(container.repository) }
                val advertise: AdvertiseViewModel = viewModel { AdvertiseViewModel(container.repository) }
                // Reading callDuration.value here makes AppRoot recompose on every duration
                // change.
                MainScreen(
                    homeVm = home,
                    walletVm = wallet,
                    withdrawVm = withdraw,
                    profileVm = profile,
                    discoverVm = discover,
                    matchesVm = matches,
                    conversationsVm = conversations,
                    chatVm = chat,
                    callHistoryVm = callHistory,
                    notificationsVm = notifications,
                    membershipVm = membership,
                    transactionsVm = transactions,
                    hostEarningsVm = hostEarnings,
                    safetyVm = safety,
                    kycVm = kycVm,
                    friendsVm = friends,
                    reelsVm = reels,
                    channelsVm = channels,
                    liveVm = lives,
                    advertiseVm = advertise,
                    available = available,
                    onAvailableChange = onAvailableChange,
                    onDecline = onDecline,
                    onExit = onExit,
                    onNavigate = onNavigate,
                    billing = container.billing,
                    callPhase = callState.phase,
                    onStartCall = { host, kind ->
                        runWithPermissions(kind == "video") { container.calls.startCall(host, kind) }
                    },
                    onRandomCall = { runWithPermissions(true) { container.calls.startRandomCall("video") } },
                    onCallAt = { userId, name, kind ->
                        runWithPermissions(kind == "video") { container.calls.startCall(userId, name, kind) }
                    },
                    callDuration = callDuration.value,
                    onSignOut = onSignOut,
                )
            }
        }

        when {
            // Drawn after the main content inside the Box, so the call screen sits on top of it.
            // Accept asks for camera access only when the call is a video call.
            inCall -> CallScreen(
                manager = container.calls,
                onAccept = { runWithPermissions(callState.video) { container.calls.accept() } },
                onDecline = onDecline,
            )
            // The update prompt is never shown during a call or before a session exists.
            session != null -> AppUpdatePrompt(container.repository)
        }
    }
}
