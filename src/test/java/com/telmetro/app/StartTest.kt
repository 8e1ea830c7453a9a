package com.telmetro.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        onNodeWithText("Bangladesh", substring = true).performClick()
        onNodeWithText("Create account").performScrollTo().performClick()
        app.waitForText("Hello from Bo")
    }
}

/** Signed in: log out from the account tab and the sign-in screen shows again. */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule val app = AppRule { register("Ana") }

    @Test
    fun signOutReturnsToSignIn() = with(app.compose) {
        onNodeWithText("Account").performClick()
        app.waitForText("Log out")
        onNodeWithText("Log out").performClick()
        app.waitForText("Sign in to your account")
    }
}
