package com.telmetro.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.data.api.AppUpdateDto
import com.telmetro.backend.Backend
import com.telmetro.google.GoogleAccounts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signs in on the sign-in screen with [login] and [password]. */
internal fun AndroidComposeTestRule<*, *>.signIn(login: String, password: String) {
    // The fields are found by their labels, so this needs the sign-in screen to be showing.
    onNodeWithText("Mobile number or email").performTextInput(login)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performScrollTo().performClick()
}

/** The rest of the quick sign-ins' profile, once the name is in: born 1995, female, from Nepal. */
private fun AndroidComposeTestRule<*, *>.completeTheProfile() {
    onNodeWithText("Date of birth").performScrollTo().performClick()
    // substring = false matches the field labelled exactly "Date", not "Date of birth", which is
    // still on screen.
    onNodeWithText("Date", substring = false).performTextInput("04021995")
    onNodeWithText("OK").performClick()
    onNodeWithText("Female").performScrollTo().performClick()
    onNodeWithText("Country").performScrollTo().performClick()
    // Typing a prefix filters the country list so that "Nepal" is present to click.
    onNodeWithText("Search").performTextInput("Nep")
    onNodeWithText("Nepal").performClick()
    onNodeWithText("Continue").performScrollTo().performClick()
}

/** Signed out, with Bo's account on the stand-in: each way into the app from the sign-in screens. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private lateinit var other: Backend

    @get:Rule val app = AppRule {
        register("Bo")
        container.repository.logout()
        // Cy has an account only on another server.
        other = TestBackend.fresh()
        // The session is pointed at the second server for Cy's registration and then pointed back,
        // so the app starts against the main server where Cy does not exist.
        container.session.saveApiUrl(other.apiUrl)
        register("Cy")
        container.repository.logout()
        container.session.saveApiUrl(backend.apiUrl)
    }

    @After fun stopTheOtherServer() = other.stop()

    @Test
    fun signInWithPassword(): Unit = with(app.compose) {
        signIn("bo@example.com", "secret123")
        app.waitForText("Account")
    }

    @Test
    fun signInOnANewDeviceAsksForTheEmailedCode(): Unit = with(app.compose) {
        // Clearing every user's known devices makes the next sign-in come from an unknown device.
        app.backend.users.values.forEach { it.devices.clear() }
        signIn("bo@example.com", "secret123")
        app.waitForText("Enter your login code")
        // Cancel must return to the sign-in screen, and a second sign-in must ask for the code
        // again.
        onNodeWithText("Cancel").performScrollTo().performClick()
        app.waitForText("Sign in to your account")
        signIn("bo@example.com", "secret123")
        app.waitForText("Enter your login code")
        onNodeWithText("Login code").performTextInput(app.backend.emailedCode("bo@example.com")!!)
        onNodeWithText("Verify").performScrollTo().performClick()
        app.waitForText("Account")
    }

    @Test
    fun fastLoginCompletesTheProfileFirst(): Unit = with(app.compose) {
        onNodeWithText("Fast login").performScrollTo().performClick()
        app.waitForText("Complete your profile")
        onNodeWithText("Name").performTextInput("Dee")
        completeTheProfile()
        app.waitForText("Account")
    }

    @Test
    fun googleSignInOfANewAccountCompletesTheProfileFirst(): Unit = with(app.compose) {
        GoogleAccounts.add("Gia", "gia@example.com")
        app.continueWithGoogleUntil("Complete your profile")
        completeTheProfile()
        app.waitForText("Account")
        // single fails unless exactly one user has this email, and that user must take the Google
        // name and the "google" provider.
        val gia = app.backend.users.values.single { it.email == "gia@example.com" }
        assertEquals("Gia" to "google", gia.name to gia.authProvider)
    }

    @Test
    fun googleSignInWithTheEmailOfAnAccountSignsIntoIt() {
        GoogleAccounts.add("Bo", "bo@example.com")
        app.continueWithGoogleUntil("Account")
        // Bo is the only user, so single() shows that the Google sign-in attached to Bo's account
        // rather than creating a second one.
        assertNotNull(app.backend.users.values.single().googleSub)
    }

    @Test
    fun forgotPasswordThenResetWithTheCode(): Unit = with(app.compose) {
        onNodeWithText("Forgot password?").performScrollTo().performClick()
        onNodeWithText("Email").performTextInput("bo@example.com")
        onNodeWithText("Send code").performScrollTo().performClick()
        app.waitForText("Code")
        onNodeWithText("Code").performTextInput(app.backend.emailedCode("bo@example.com")!!)
        onNodeWithText("New password").performTextInput("fresh-pass9")
        onNodeWithText("Confirm new password").performTextInput("fresh-pass9")
        onNodeWithText("Reset password").performScrollTo().performClick()
        app.waitForText("Your password has been changed. Sign in with the new one.")
        onNodeWithText("Back to sign in").performScrollTo().performClick()
        signIn("bo@example.com", "fresh-pass9")
        app.waitForText("Account")
    }

    @Test
    fun changeTheServerAddress(): Unit = with(app.compose) {
        onNodeWithText("Server address").performScrollTo().performClick()
        onNodeWithText("Server URL").performTextClearance()
        // Cy exists only on this server, so signing in as Cy succeeds only if the new address is
        // used.
        onNodeWithText("Server URL").performTextInput(other.apiUrl)
        onNodeWithText("Save").performClick()
        signIn("cy@example.com", "secret123")
        app.waitForText("Account")
        // The new address must also be stored in the session.
        assertEquals(other.apiUrl, app.container.session.apiUrl)
    }

    @Test
    fun emptyOrWrongFieldsShowTheAppsMessage(): Unit = with(app.compose) {
        // Tapping Sign in with both fields empty must show the app's own prompt.
        onNodeWithText("Sign in").performScrollTo().performClick()
        onNodeWithText("Enter your mobile number or email and your password.").assertIsDisplayed()
        signIn("bo@example.com", "wrong-pass")
        app.waitForText("These credentials do not match our records.")
        onNodeWithText("Create an account").performScrollTo().performClick()
        onNodeWithText("Name").performTextInput("Ed")
        onNodeWithText("Email").performTextInput("ed@example.com")
        onNodeWithText("Password").performTextInput("short")
        onNodeWithText("Create account").performScrollTo().performClick()
        // Scrolled to first, because the message can sit below the visible part of the form.
        onNodeWithText("Your password needs at least 8 characters.").performScrollTo().assertIsDisplayed()
    }
}

/** A newer release than this install: offered, and insisted on once this install is below its minimum. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @get:Rule val app = AppRule {
        register("Ana")
        backend.appUpdates["user"] = AppUpdateDto(101, 100, "1.18.0", "Faster calls", mapOf("universal" to "${backend.baseUrl}/app.apk"))
    }

    @Test
    fun aNewerVersionIsOffered(): Unit = with(app.compose) {
        app.waitForText("Update available")
        onNodeWithText("Faster calls").assertIsDisplayed()
        // After "Later" the app continues to the account screen and the prompt does not return.
        onNodeWithText("Later").performClick()
        app.waitForText("Account")
        onNodeWithText("Update available").assertDoesNotExist()
    }
}

/** Below the release's minimum the prompt insists: no "Later". */
@RunWith(RobolectricTestRunner::class)
class UpdateRequiredTest {
    @get:Rule val app = AppRule {
        register("Ana")
        // Differs from the prompt test only in the figures, version name and text passed to
        // AppUpdateDto.
        backend.appUpdates["user"] = AppUpdateDto(102, 101, "1.18.1", "", mapOf("universal" to "${backend.baseUrl}/app.apk"))
    }

    @Test
    fun anUpdateBelowTheMinimumIsRequired(): Unit = with(app.compose) {
        app.waitForText("Update required")
        // The prompt shows without a "Later" button.
        onNodeWithText("Later").assertDoesNotExist()
    }
}
