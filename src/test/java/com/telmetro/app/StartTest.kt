/*
 * Drives the app with Compose test rules on Robolectric, from a signed-out start and from a
 * signed-in start. The block passed to AppRule seeds accounts and data before each test. The tests
 * then tap through the screens and wait for text. The call test also reads the activity's
 * lock-screen flag through its Robolectric shadow.
 */
package com.telmetro.app

import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.call.CallPhase
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.telmetro.app.ui.main.scrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signed out: register through the sign-up form, then the home feed shows another person's post. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule val app = AppRule {
        register("Bo")
        container.repository.postText("Hello from Bo", "plain", null)
        container.repository.logout()
    }

    @Test
    fun registerThenSeeTheHomeFeed() = with(app.compose) {
        onNodeWithText("Create an account").performScrollTo().performClick()
        onNodeWithText("Name").performTextInput("Ana")
        onNodeWithText("Email").performTextInput("ana@example.com")
        onNodeWithText("Password").performTextInput("secret123")
        onNodeWithText("Date of birth").performScrollTo().performClick()
        onNodeWithText("Date", substring = false).performTextInput("04021995")
        onNodeWithText("OK").performClick()
        onNodeWithText("Female").performScrollTo().performClick()
        onNodeWithText("Country").performScrollTo().performClick()
        onNodeWithText("Search").performTextInput("Bangla")
        // substring = true lets the country entry match even when its text holds more than the
        // name.
        onNodeWithText("Bangladesh", substring = true).performClick()
        onNodeWithText("Create account").performScrollTo().performClick()
        app.scrollTo("post-${app.backend.posts.keys.single()}")
        app.waitForText("Hello from Bo")
    }
}

/** Signed in: log out returns to sign-in; a call on screen keeps the lock-screen flags until it ends. */
@RunWith(RobolectricTestRunner::class)
class SignedInTest {
    @get:Rule val app = AppRule { register("Ana") }

    @Test
    fun signOutReturnsToSignIn() = with(app.compose) {
        onNodeWithText("Account").performClick()
        app.waitForText("Log out")
        onNodeWithText("Log out").performScrollTo().performClick()
        app.waitForText("Sign in to your account")
    }

    @Test
    fun aCallKeepsTheLockScreenFlagsUntilItEnds() {
        // Waits for the signed-in home screen before touching the activity.
        app.waitForText("Account")
        val activity = app.compose.activity
        // Set as a call notification's intent sets them, then a call comes on screen.
        app.compose.runOnUiThread {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
            app.container.calls.startCall(999L, "Bo", "audio")
        }
        app.waitForText("Bo")
        // The flag set above is still on while the call is on screen.
        assertTrue(shadowOf(activity).showWhenLocked)
        app.compose.runOnUiThread { app.container.calls.hangUp() }
        // Each check first advances the main looper by one second, so the hang-up's timed steps
        // run until the call manager is back at IDLE. The timeout is 30,000 ms.
        app.compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            app.container.calls.state.value.phase == CallPhase.IDLE
        }
        // Lets the UI settle after IDLE, so the flag change has taken effect before the assertion.
        app.compose.waitForIdle()
        assertFalse(shadowOf(activity).showWhenLocked)
    }
}
