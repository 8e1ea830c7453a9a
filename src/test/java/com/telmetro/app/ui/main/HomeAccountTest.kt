/*
 * Checks account work that runs once the main screen is up: adding an email to an account made by
 * fast login, the presence heartbeat, and saving the device's location. The email test goes
 * through send code, verify and set password, taking the code from the backend. It then proves the
 * new credentials by logging in with a separate repository built on its own session store. The
 * other tests wait up to 30 s for a backend user field to change; HomeLocationTest first grants
 * location permissions and simulates a GPS fix in the rule's setup.
 */
package com.telmetro.app.ui.main

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.QuickProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ana signed up with fast login, with no email or password: she adds an email; the app keeps her location and presence. */
@RunWith(RobolectricTestRunner::class)
class HomeAccountTest {
    /**
     * Filled from the fast-login result in the rule's setup, then used to look the user up on the
     * backend.
     */
    private var ana = 0L

    @get:Rule val app = AppRule {
        val profile = QuickProfile("Ana", "1995-04-02", "female", "Bangladesh", "en")
        // The cast fails the setup if fast login returns anything but Ok.
        ana = (container.repository.fastLogin(profile) as ApiResult.Ok).value.user.id
    }

    @Test
    fun addAnEmailVerifyItsCodeAndSetAPassword() = with(app) {
        waitForText("Add email")
        compose.onNodeWithText("Add email").performClick()
        compose.onNodeWithText("Email").performTextInput("ana@example.com")
        compose.onNodeWithText("Send code").performClick()
        waitForText("Check your email")
        // The backend hands over the code it sent to this address; the !! fails the test if no
        // code was sent.
        compose.onNodeWithText("Code").performTextInput(backend.emailedCode("ana@example.com")!!)
        compose.onNodeWithText("Verify").performClick()
        waitForText("Set a password")
        compose.onNodeWithText("Password").performTextInput("newpass123")
        compose.onNodeWithText("Confirm password").performTextInput("newpass123")
        // More than one node reads "Set password", so the last of them is clicked.
        compose.onAllNodesWithText("Set password").onLast().performClick()
        waitForText("All set")
        assertEquals("ana@example.com", backend.users.getValue(ana).email)
        // This session store and repository are separate from the app's running ones. Saving the
        // backend's API URL before login points the new client at the same backend, so a
        // successful login shows that the email and password were saved there.
        val session = com.telmetro.app.data.SessionStore(ApplicationProvider.getApplicationContext())
        val login = kotlinx.coroutines.runBlocking {
            session.saveApiUrl(backend.apiUrl)
            com.telmetro.app.data.AppRepository(com.telmetro.app.data.api.ApiClient(session), session).login("ana@example.com", "newpass123")
        }
        assertTrue(login is ApiResult.Ok)
    }

    @Test
    fun presenceHeartbeat() = with(app) {
        // Passes once the backend marks this user online, or fails after 30 s.
        compose.waitUntil(30_000) { backend.users.getValue(ana).presence == "online" }
    }
}

/** Location allowed, with a fix on the device: the app saves it for Ana. */
@RunWith(RobolectricTestRunner::class)
class HomeLocationTest {
    private var ana = 0L

    @get:Rule val app = AppRule {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.81; longitude = 90.41; time = System.currentTimeMillis() }
        // The permissions and the fix are set before me("Ana") is called, so a location is already
        // available from that point on.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        ana = me("Ana")
    }

    @Test
    fun locationSyncSavesTheLocation() = with(app) {
        // Compares the saved pair with the exact coordinates of the simulated fix.
        compose.waitUntil(30_000) { backend.users.getValue(ana).location == 23.81 to 90.41 }
    }
}
