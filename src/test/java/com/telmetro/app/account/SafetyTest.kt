package com.telmetro.app.account

import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Safety & privacy, for Ana, who has blocked Bo. */
@RunWith(RobolectricTestRunner::class)
class SafetyTest {
    @get:Rule val app = AppRule {
        // Bo registers first so his id is known. Ana, signed in last, then blocks him.
        val bo = register("Bo").ok().user.id
        register("Ana")
        container.repository.block(bo)
    }

    @Test
    fun unblockAPerson() = with(app.compose) {
        app.openAccountEntry("Safety & privacy")
        app.waitForText("Bo")
        onNodeWithText("Unblock").performClick()
        app.waitForText("Bo is unblocked.")
        // After unblocking, Bo's row is no longer in the blocked list.
        onNodeWithText("Bo").assertDoesNotExist()
    }

    private fun changePassword(current: String) = with(app.compose) {
        app.openAccountEntry("Safety & privacy")
        onNodeWithText("Change password").performClick()
        onNodeWithText("Current password").performTextInput(current)
        onNodeWithText("New password").performTextInput("newsecret1")
        // The new password is typed twice, matching in both fields, so only the current password
        // decides the result.
        onNodeWithText("Confirm new password").performTextInput("newsecret1")
        onNodeWithText("Change").performClick()
    }

    @Test
    fun changeThePassword() {
        changePassword("secret123")
        app.waitForText("Password changed. Your account was signed out on other phones.")
    }

    @Test
    fun aWrongCurrentPasswordIsShownInTheDialog() {
        changePassword("wrong-one")
        app.waitForText("The current password is not correct.")
    }

    @Test
    fun theSafetyPagesOpenInTheBrowser() = with(app.compose) {
        app.openAccountEntry("Safety & privacy")
        // Each label is paired with the path expected at the end of the opened URL.
        for ((label, path) in listOf("Safety tips" to "safety-tips", "Community guidelines" to "community-guidelines")) {
            onNodeWithText(label).performClick()
            // nextStartedActivity takes each intent off Robolectric's queue, so each loop pass
            // sees the intent its own tap started.
            assertEquals(Uri.parse("${app.backend.baseUrl}/$path"), shadowOf(activity).nextStartedActivity.data)
        }
    }
}
