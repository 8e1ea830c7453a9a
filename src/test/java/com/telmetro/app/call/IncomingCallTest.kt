/*
 * Rings the app from the rule's host side and checks each way a call is taken or refused: Accept
 * and Decline on the ringing screen while the app is open, and the notification's actions while it
 * is in the background. The background tests share ringInTheBackground, which starts the
 * incoming-call service, waits for notification 2 to appear, runs the given action and waits for
 * the notification to clear. It then restores the activity's intent.
 */
package com.telmetro.app.call

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * A call rings while the app is open: answered once the microphone and camera are allowed, or declined;
 * while the app is in the background, the call's notification answers or declines it.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    /**
     * Built with allowed = false, so the microphone and camera are not yet granted, which is why
     * Accept has to request them.
     */
    @get:Rule val call = CallApp(allowed = false)

    @Test
    fun acceptAsksForMicrophoneAndCameraThenConnectsThroughTheSignals() {
        call.ring()
        call.waitFor("Rina")
        call.waitFor("Incoming video call")
        val activity = call.compose.activity
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        call.compose.onNodeWithText("Accept").performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Robolectric shows no dialog, so the result goes straight to the activity with the
        // request's own code and both permissions granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        call.waitFor("0:0", substring = true)
        // Passes only once the answer has reached the host side and moved its call to IN_CALL.
        runUntil { call.host.calls.state.value.phase == CallPhase.IN_CALL }
    }

    @Test
    fun declineEndsTheCallOnBothSides() {
        call.ring("audio")
        call.waitFor("Incoming audio call")
        call.compose.onNodeWithText("Decline").performClick()
        call.waitFor("Call declined")
        runUntil { call.host.calls.state.value.message == "Ana declined the call" }
    }

    /** In the background, with the incoming-call service running, Rina calls: [answer] takes the call's notification. */
    private fun ringInTheBackground(answer: (Application, ServiceController<IncomingCallService>, Notification) -> Unit) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        call.waitFor("Account")
        runUntil { shadowOf(app).peekNextStartedService() != null } // started once the user shows as available
        val started = shadowOf(app).nextStartedService
        assertEquals(IncomingCallService::class.java.name, started.component!!.className)
        // The recorded start intent is replayed into a service instance with startId 1; the
        // decline test later sends that same instance a second start with startId 2.
        val service = Robolectric.buildService(IncomingCallService::class.java, started).create().startCommand(0, 1)
        val activity = call.compose.activity
        val launched = activity.intent
        try {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            // In the background, as MainActivity.onStop tells CallManager.
            call.calls.onForeground(false)
            call.host.calls.startCall(call.anaId, "Ana", "video")
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            runUntil { notifications.getNotification(2) != null }
            answer(app, service, notifications.getNotification(2))
            runUntil { notifications.getNotification(2) == null }
        } finally {
            // Destroyed even when an assertion fails, so no running service carries over into the
            // next test.
            service.destroy()
            // MainActivity keeps the newest intent; the test rule knows the activity by the one it launched.
            activity.intent = launched
        }
    }

    @Test
    fun answerFromTheNotificationWhileInTheBackground() = ringInTheBackground { _, _, notification ->
        val answer = notification.actions.first { it.title == "Answer" }
        // Hands the action's saved intent to the open activity through onNewIntent, the way a tap
        // on the action reaches an activity that already exists.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(call.compose.activity, shadowOf(answer.actionIntent).savedIntent)
        // The app's own CallManager and the host side must both be in the call.
        runUntil { call.calls.state.value.phase == CallPhase.IN_CALL && call.host.calls.state.value.phase == CallPhase.IN_CALL }
    }

    @Test
    fun declineFromTheNotificationWhileInTheBackground() = ringInTheBackground { app, service, notification ->
        notification.actions.first { it.title == "Decline" }.actionIntent.send()
        // Sending the Decline action records a service start, and feeding that intent to the same
        // controller makes the service handle it.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        runUntil { call.host.calls.state.value.message == "Ana declined the call" }
    }
}
