package com.telmetro.app.call

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The app signed in as Ana, credited with [coins], with a front and a back camera and (when [allowed]) the
 * microphone and camera allowed; the host Rina is played by the test as a [CallPeer].
 */
class CallApp(coins: Long = 1_000, allowed: Boolean = true) : TestRule {
    lateinit var host: CallPeer
    var anaId = 0L
    val app = AppRule {
        val context = ApplicationProvider.getApplicationContext<Application>()
        host = CallPeer.host(context, backend)
        anaId = (register("Ana") as ApiResult.Ok).value.user.id
        backend.credit(anaId, coins)
        for (facing in listOf(CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK)) {
            val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("$facing", camera)
        }
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        if (allowed) shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }
    val compose get() = app.compose
    val calls: CallManager get() = app.container.calls

    override fun apply(base: Statement, description: Description): Statement = app.apply(base, description)

    /** Runs the app until a node shows [text]. */
    fun waitFor(text: String, substring: Boolean = false) =
        runUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Rina calls Ana, and the app rings. */
    fun ring(type: String = "video") {
        waitFor("Account")
        host.calls.startCall(anaId, "Ana", type)
        waitFor("Accept")
    }

    /** Rina calls Ana, who accepts; the call connects on both sides. */
    fun connect(type: String = "video") {
        ring(type)
        compose.onNodeWithText("Accept").performClick()
        runUntil { calls.state.value.phase == CallPhase.IN_CALL && host.calls.state.value.phase == CallPhase.IN_CALL }
    }
}
