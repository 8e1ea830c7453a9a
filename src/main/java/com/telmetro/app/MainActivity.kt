/*
 * Hosts the whole Compose UI in one activity and connects it to Android. AppRoot picks the auth,
 * agent or main screen from the stored session and draws the call screen over it. The activity
 * supplies the callbacks that need an Activity, such as permission requests, starting the
 * incoming-call service and opening web pages. Intents from call and message notifications are
 * handled both on first launch and on later delivery, and each handler strips its own extras so
 * the intent is acted on once. Call actions go through withCallPermissions, which runs them at
 * once when access is already held or holds them until the permission dialog returns.
 */
package com.telmetro.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telmetro.app.call.CallPhase
import com.telmetro.app.call.CallScreen
import com.telmetro.app.call.IncomingCallService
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
import com.telmetro.app.ui.theme.TelmeTroTheme
import com.telmetro.app.ui.update.AppUpdatePrompt
import com.telmetro.app.ui.wallet.TransactionsViewModel
import com.telmetro.app.ui.wallet.WalletViewModel
import com.telmetro.app.ui.wallet.WithdrawViewModel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Conversation to open from a message notification; AppRoot passes it to MainScreen, and it is
     * set back to null through onConversationOpened.
     */
    private val openConversationId = mutableStateOf<Long?>(null)
    private val container: AppContainer
        get() = (application as TelmeTroApp).container

    /**
     * Action waiting on the permission dialog; only one is held, so a second request before the
     * result arrives replaces the first.
     */
    private var pendingAction: (() -> Unit)? = null

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val action = pendingAction
        // Cleared before the result is checked, so a later result can never replay this action.
        pendingAction = null
        // One refusal among the requested permissions counts as denial, and the action is dropped
        // rather than retried.
        val denied = result.values.any { granted -> !granted }
        if (denied) {
            Toast.makeText(
                this,
                "Sample App needs microphone and camera access for calls.",
                Toast.LENGTH_LONG,
            ).show()
        } else {
            action?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TelmeTroTheme {
                AppRoot(
                    container = container,
                    runWithPermissions = ::withCallPermissions,
                    keepAppReachable = ::keepHostReachable,
                    onNavigate = ::openPage,
                    onAvailableChange = ::setAvailableForCalls,
                    onExit = ::emergencyExit,
                    openConversationId = openConversationId,
                    onConversationOpened = { openConversationId.value = null },
                )
            }
        }
        // Both handlers also run here because a notification tap that launches the activity
        // delivers its intent to onCreate, not to onNewIntent.
        handleCallIntent(intent)
        handleMessageIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the latest intent, whose extras the handlers then
        // strip.
        setIntent(intent)
        handleCallIntent(intent)
        handleMessageIntent(intent)
    }

    private fun handleCallIntent(intent: Intent?) {
        if (intent == null) return
        val callId = intent.getStringExtra("com.telmetro.app.CALL_ID") ?: return
        // With the id removed, handling this same intent again finds nothing and returns early, so
        // an intent answers a call at most once.
        intent.removeExtra("com.telmetro.app.CALL_ID")
        // setShowWhenLocked and setTurnScreenOn exist from API 27; they let the call appear over
        // the lock screen, and AppRoot turns them off when the call screen goes away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        IncomingCallService.cancelIncomingNotification(this)
        if (intent.getBooleanExtra("com.telmetro.app.ANSWER", false)) {
            // A missing flag defaults to video, so the camera is requested as well.
            val isVideo = intent.getBooleanExtra("com.telmetro.app.VIDEO", true)
            withCallPermissions(isVideo) {
                container.calls.answerFromNotification(callId)
            }
        } else {
            // Without the answer flag the call is not answered; checkIncomingNow is called
            // instead.
            container.calls.checkIncomingNow()
        }
    }

    private fun handleMessageIntent(intent: Intent?) {
        if (intent?.action != "com.telmetro.app.OPEN_CONVERSATION") return

        // Zero is the default for a missing extra, so zero and negative ids both end handling
        // here.
        val conversationId = intent.getLongExtra("com.telmetro.app.CONVERSATION_ID", 0L)
            .takeIf { it > 0 } ?: return
        // Clearing the action makes a repeat pass over this intent stop at the first check.
        intent.action = null
        intent.removeExtra("com.telmetro.app.CONVERSATION_ID")
        openConversationId.value = conversationId
    }

    private fun setAvailableForCalls(enabled: Boolean) {
        lifecycleScope.launch {
            // Stored before keepHostReachable runs, because that method reads
            // availableForCalls.value and does nothing while it is false.
            container.session.setAvailableForCalls(enabled)
            if (enabled) keepHostReachable() else IncomingCallService.stop(this@MainActivity)
            // true sends "online" and false sends "offline".
            container.repository.heartbeat(if (enabled) "online" else "offline")
        }
    }

    private fun emergencyExit() {
        container.calls.hangUp()
        // Runs after the active call is hung up, and also removes the task from the recents list.
        finishAndRemoveTask()
    }

    private fun keepHostReachable() {
        // The service runs only for a user who has turned on availability for calls.
        if (!container.session.availableForCalls.value) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // On Android 13 and later, a missing notification permission is requested first, and
            // the service is started from that request's result callback.
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            IncomingCallService.start(this)
        }
    }

    private fun openPage(path: String) {
        // Falls back to the built-in base URL when there is no session or no stored apiUrl.
        val configuredApi = container.session.session.value?.apiUrl
            ?: "https://sampleapp.example/api/v1/"
        // Site origin is the API base URL without its /api/ path.
        val origin = configuredApi.substringBefore("/api/").trimEnd('/')
        // runCatching turns a failed start, such as no app handling the view intent, into a toast
        // instead of a crash.
        runCatching {
            // For a path of terms and an apiUrl ending in /api/v1/, everything from /api/ on is
            // cut off and the page opens at the origin followed by /terms; an apiUrl without /api/
            // is kept whole, minus any trailing slashes.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$origin/$path")))
        }.onFailure {
            Toast.makeText(this, "No browser was found to open this page.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onStart() {
        super.onStart()
        container.calls.onForeground(true)
    }

    override fun onStop() {
        // Reports background before super.onStop, the reverse of onStart, which reports foreground
        // after super.onStart.
        container.calls.onForeground(false)
        super.onStop()
    }

    /**
     * The granted flag is ignored, so the service starts whether or not notifications were
     * allowed.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        IncomingCallService.start(this@MainActivity)
    }

    /**
     * Audio is always required and the camera only for video calls. Only permissions not yet
     * granted are requested. For example, an audio call with RECORD_AUDIO already granted gives an
     * empty list, so the action runs at once.
     */
    private fun withCallPermissions(isVideoCall: Boolean, action: () -> Unit) {
        val permissions = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (isVideoCall) add(Manifest.permission.CAMERA)
        }
        val denied = permissions.filter { permission ->
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            action()
        } else {
            pendingAction = action
            permissionLauncher.launch(denied.toTypedArray())
        }
    }
}

/**
 * Chooses what to show from the collected session, availability and call state. The activity
 * passes in every action that needs it, so the only direct Activity use here is for window and
 * lock-screen flags.
 */
@Composable
fun AppRoot(
    container: AppContainer,
    runWithPermissions: (needsVideo: Boolean, onGranted: () -> Unit) -> Unit,
    onExit: () -> Unit,
    onNavigate: (String) -> Unit,
    onAvailableChange: (Boolean) -> Unit,
    keepAppReachable: () -> Unit,
    openConversationId: State<Long?>,
    onConversationOpened: () -> Unit,
) {
    val session by container.session.session.collectAsState()
    val available by container.session.availableForCalls.collectAsState()
    val callState by container.calls.state.collectAsState()

    // Keep the screen awake while a call is on screen.
    val activity = LocalContext.current as? Activity
    // Every phase except IDLE counts as in a call.
    val inCall = callState.phase != CallPhase.IDLE
    // The effect is keyed on inCall, so each change disposes the old effect and runs a new one.
    // Going from false to true clears the keep-on flag and then adds it. Going from true to false
    // clears it, and because the disposed effect saw inCall as true, it also drops the lock-screen
    // flags that handleCallIntent set.
    DisposableEffect(inCall) {
        if (inCall) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Once no call is on screen, drop the lock-screen wake flags.
            if (inCall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity?.setShowWhenLocked(false)
                activity?.setTurnScreenOn(false)
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when {
            // While the session is null, only the brand background is shown.
            session == null -> Box(
                Modifier.fillMaxSize().background(brandGradient),
            )

            // The !! is needed because a delegated property cannot be smart-cast after the null
            // check above.
            // The agent build signs in on the agent form, so only the user build shows AuthFlow.
            session!!.token == null && !BuildConfig.AGENT_APP -> {
                val vm: AuthViewModel = viewModel { AuthViewModel(container.repository) }
                AuthFlow(vm)
            }

            // In the agent build, this branch takes every non-null session, whether or not it has
            // a token.
            session!!.isAgent || BuildConfig.AGENT_APP -> {
                val vm: AgentViewModel = viewModel { AgentViewModel(container.repository) }
                // An explicit key is needed because the user branch creates the same KycViewModel
                // type; under the default type-based key, both branches would get one shared
                // instance.
                val kycVm: KycViewModel = viewModel(key = "kyc-agent") {
                    KycViewModel(container.repository, true)
                }
                AgentApp(vm, kycVm)
            }

            else -> {
                // Each viewModel call returns the instance the current ViewModelStoreOwner already
                // holds under its key, so these factory lambdas run only on first creation and
                // state survives recomposition.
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
                // The key differs from the agent branch's "kyc-agent", so this model is created
                // with false and not shared with the agent one.
                val kycVm: KycViewModel = viewModel(key = "kyc-user") {
                    KycViewModel(container.repository, false)
                }
                val friends: FriendsViewModel = viewModel { FriendsViewModel(container.repository) }
                val reels: ReelsViewModel = viewModel { ReelsViewModel(container.repository) }
                val channels: ChannelViewModel = viewModel { ChannelViewModel(container.repository) }
                val lives: LiveViewModel = viewModel { LiveViewModel(container.repository) }
                val advertise: AdvertiseViewModel = viewModel { AdvertiseViewModel(container.repository) }
                // Every call start goes through runWithPermissions: the camera is requested only
                // when kind is "video", except for random calls, which are always started as
                // video.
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
                    keepAppReachable = keepAppReachable,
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
                    openConversationId = openConversationId.value,
                    onConversationOpened = onConversationOpened,
                )
            }
        }

        when {
            // Drawn after the page content inside the Box, so the call screen sits on top of it.
            // The update prompt appears only when no call is on screen.
            inCall -> CallScreen(
                manager = container.calls,
                onAccept = { runWithPermissions(callState.video) { container.calls.accept() } },
                onDecline = container.calls::decline,
            )
            // Not shown while the session is still null.
            session != null -> AppUpdatePrompt(container.repository)
        }
    }
}
