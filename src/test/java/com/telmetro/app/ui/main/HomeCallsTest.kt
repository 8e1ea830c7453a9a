/*
 * Starts calls from Home to a host and checks the call the backend records. The rule's setup
 * creates the host Rina and credits 1,000 to the id returned by me("Ana"). grant() gives
 * permissions to the running activity's application. The first test works through the runtime
 * permission request by hand; the other two grant up front, then pick an audio call from the call
 * choice or place a random call.
 */
package com.telmetro.app.ui.main

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telmetro.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ana, with coins, calls the host Rina from Home. */
@RunWith(RobolectricTestRunner::class)
class HomeCallsTest {
    private lateinit var rina: Person

    @get:Rule val app = AppRule {
        rina = host("Rina", "01700000001")
        backend.credit(me("Ana"), 1_000)
    }

    private fun grant(vararg permissions: String) = shadowOf(app.compose.activity.application).grantPermissions(*permissions)

    @Test
    fun videoCallButtonAsksForPermissionsThenRings() = with(app) {
        scrollTo("host-${rina.id}")
        compose.onNodeWithContentDescription("Video call Rina").performClick()
        val activity = shadowOf(compose.activity)
        val asked = activity.lastRequestedPermission
        // Both permissions must be asked for in one request; comparing them as sets ignores their
        // order.
        assertEquals(setOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), asked.requestedPermissions.toSet())
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions and then delivers a result for each requested permission with the same
        // request code, in the same order, as the system would.
        grant(*asked.requestedPermissions)
        compose.activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
        waitForText("Calling…")
        waitForText("Rina")
        assertEquals("video", backend.calls.values.single().type)
    }

    @Test
    fun audioCallFromTheCallChoice() = with(app) {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        scrollTo("host-${rina.id}")
        // Tapping the card text that begins with the name and a comma opens the call choice rather
        // than the video button.
        compose.onNodeWithText("Rina, ", substring = true).performClick()
        waitForText("Call Rina")
        // The dollar sign is escaped so Kotlin does not read it as a template; this price option
        // leads to an audio call.
        compose.onNodeWithText("\$0.05/15 sec").performClick()
        waitForText("Calling…")
        assertEquals("audio", backend.calls.values.single().type)
    }

    @Test
    fun randomVideoCall() = with(app) {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        scrollTo("hosts-title")
        compose.onNodeWithText("Random call", substring = true).performClick()
        waitForText("Calling…")
        // Rina is the only host set up, so a random call can only go to her.
        assertEquals(rina.id, backend.calls.values.single().receiverId)
    }
}
