package com.telmetro.app.call

import android.Manifest
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A call rings while the app is open: answered once the microphone and camera are allowed, or declined. */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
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
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        call.waitFor("0:0", substring = true)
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
}
