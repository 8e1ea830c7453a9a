package com.telmetro.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.telmetro.app.call.IncomingCallService
import com.telmetro.app.ui.theme.TelmeTroTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val openConversationId = mutableStateOf<Long?>(null)
    private val container: AppContainer
        get() = (application as TelmeTroApp).container

    private var pendingAction: (() -> Unit)? = null

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val action = pendingAction
        // Cleared before the result is checked, so a stored action runs at most once.
        pendingAction = null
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
                    requestCallPermissions = ::withCallPermissions,
                    keepAppReachable = ::keepHostReachable,
                    openPage = ::openPage,
                    setAvailableForCalls = ::setAvailableForCalls,
                    emergencyExit = ::emergencyExit,
                    openConversationId = openConversationId,
                    onConversationOpened = { openConversationId.value = null },
                )
            }
        }
        handleCallIntent(intent)
        handleMessageIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the newest intent, so the extras cleared below stay
        // cleared.
        setIntent(intent)
        handleCallIntent(intent)
        handleMessageIntent(intent)
    }

    private fun handleCallIntent(intent: Intent?) {
        if (intent == null) return
        val callId = intent.getStringExtra("com.telmetro.app.CALL_ID") ?: return
        // Removed so a recreated activity, which sees the same intent again, does not answer or
        // re-check the call a second time.
        intent.removeExtra("com.telmetro.app.CALL_ID")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        IncomingCallService.cancelIncomingNotification(this)
        if (intent.getBooleanExtra("com.telmetro.app.ANSWER", false)) {
            // A missing VIDEO extra counts as video, so the camera permission is requested too.
            val isVideo = intent.getBooleanExtra("com.telmetro.app.VIDEO", true)
            withCallPermissions(isVideo) {
                container.calls.answerFromNotification(callId)
            }
        } else {
            container.calls.checkIncomingNow()
        }
    }

    private fun handleMessageIntent(intent: Intent?) {
        if (intent?.action != "com.telmetro.app.OPEN_CONVERSATION") return

        // Ids of zero or below, including a missing extra, are ignored.
        val conversationId = intent.getLongExtra("com.telmetro.app.CONVERSATION_ID", 0L)
            .takeIf { it > 0 } ?: return
        // Action and extra are cleared so re-delivery of this intent does not reopen the
        // conversation.
        intent.action = null
        intent.removeExtra("com.telmetro.app.CONVERSATION_ID")
        openConversationId.value = conversationId
    }

    private fun setAvailableForCalls(enabled: Boolean) {
        lifecycleScope.launch {
            container.session.setAvailableForCalls(enabled)
            // The session is written first because keepHostReachable returns early unless
            // availableForCalls reads true.
            if (enabled) keepHostReachable() else IncomingCallService.stop(this@MainActivity)
            container.repository.heartbeat(if (enabled) "online" else "offline")
        }
    }

    private fun emergencyExit() {
        container.calls.hangUp()
        finishAndRemoveTask()
    }

    private fun keepHostReachable() {
        if (!container.session.availableForCalls.value) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            IncomingCallService.start(this)
        }
    }

    private fun openPage(path: String) {
        val configuredApi = container.session.session.value?.apiUrl
            ?: "https://sampleapp.example/api/v1/"
        // Site origin is the API base URL without its /api/ path.
        val origin = configuredApi.substringBefore("/api/").trimEnd('/')
        runCatching {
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
        container.calls.onForeground(false)
        super.onStop()
    }

    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // The service starts whether or not notification permission was granted.
        IncomingCallService.start(this@MainActivity)
    }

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
            // Only one action is held; a second request made before the result arrives replaces
            // the first.
            pendingAction = action
            permissionLauncher.launch(denied.toTypedArray())
        }
    }
}
