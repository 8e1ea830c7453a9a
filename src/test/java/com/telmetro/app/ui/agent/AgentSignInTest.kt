/*
 * Starts the agent build signed out and checks its sign-in form: email and password, a wrong
 * password, and Google sign-in. The Google cases cover no account on the phone, the seed agent's
 * account, and an account that belongs to no agent. BuildConfig.AGENT_APP is set in the rule's
 * setup and reset after each test.
 */
package com.telmetro.app.ui.agent

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import com.telmetro.app.BuildConfig
import com.telmetro.google.GoogleAccounts
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The agent build started signed out opens on the agent sign-in form. */
@RunWith(RobolectricTestRunner::class)
class AgentSignInTest {
    @get:Rule val app = AppRule { BuildConfig.AGENT_APP = true }

    @After fun userBuild() { BuildConfig.AGENT_APP = false }

    @Test
    fun signInWithEmailAndPassword() = with(app.compose) {
        // Pressing Sign in with both fields empty only shows the prompt to fill them.
        onNodeWithText("Sign in").performScrollTo().performClick()
        onNodeWithText("Enter your agent email and password.").assertExists()
        onNodeWithText("Email").performTextInput("agent@example.com")
        onNodeWithText("Password").performTextInput("agentpass1")
        onNodeWithText("Sign in").performScrollTo().performClick()
        app.waitForText("Search hosts")
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() = with(app.compose) {
        onNodeWithText("Email").performTextInput("agent@example.com")
        onNodeWithText("Password").performTextInput("wrongpass1")
        onNodeWithText("Sign in").performScrollTo().performClick()
        // The message shown is the server's own text.
        app.waitForText("These credentials do not match our records.")
    }

    @Test
    fun googleSignInWithNoAccountOnThePhone() = app.continueWithGoogleUntil("No Google account is available on this phone.")

    @Test
    fun googleSignInAsTheSeedAgent() {
        // Adds a Google account for the sign-in to use, here one matching the seed agent's email.
        GoogleAccounts.add("Stand-in Agent", "agent@example.com")
        app.continueWithGoogleUntil("Search hosts")
    }

    @Test
    fun googleAccountOfNoAgentIsRefused() {
        GoogleAccounts.add("Bo", "bo@example.com")
        app.continueWithGoogleUntil("No agent account uses this Google account.")
    }
}
