package com.telmetro.app.account

import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account tab's own entries: delete account, the available switch, the pages, emergency exit. */
@RunWith(RobolectricTestRunner::class)
class AccountMenuTest {
    @get:Rule val app = AppRule { register("Ana") }

    private fun deleteWith(password: String) = with(app.compose) {
        app.openAccountEntry("Delete account")
        onNodeWithText("Password").performTextInput(password)
        // The menu entry and the dialog's button both read "Delete account", so the isDialog
        // ancestor picks the button inside the dialog.
        onNode(hasText("Delete account") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun deleteTheAccount() {
        deleteWith("secret123")
        app.waitForText("Sign in to your account")
    }

    @Test
    fun aWrongPasswordKeepsTheAccount() {
        deleteWith("wrong-one")
        app.waitForText("The password is not correct.")
    }

    @Test
    fun turnOffCalls() = with(app.compose) {
        onNodeWithText("Account").performClick()
        app.waitForText("Available for calls")
        onNodeWithText("Available for calls").performClick()
        app.waitForText("Incoming calls are off.")
        // The message alone doesn't show that the setting was stored, so the session's
        // availableForCalls flow is polled until it turns false.
        waitUntil(30_000) { !app.container.session.availableForCalls.value }
    }

    @Test
    fun thePagesOpenInTheBrowser() = with(app.compose) {
        app.openAccountEntry("Privacy policy")
        assertEquals(Uri.parse("${app.backend.baseUrl}/privacy-policy"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun emergencyExitClosesTheApp() = with(app.compose) {
        // Checked first, so the later true result can only come from the Emergency exit tap.
        assertFalse(activity.isFinishing)
        app.openAccountEntry("Emergency exit")
        assertTrue(activity.isFinishing)
    }
}
