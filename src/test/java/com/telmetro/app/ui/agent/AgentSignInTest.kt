package com.telmetro.app.ui.agent

import android.content.Context
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import com.telmetro.app.BuildConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

/** The agent build started signed out opens on the agent sign-in form. */
@RunWith(RobolectricTestRunner::class)
class AgentSignInTest {
    @get:Rule val app = AppRule { BuildConfig.AGENT_APP = true }

    @After fun userBuild() { BuildConfig.AGENT_APP = false }

    @Test
    fun signInWithEmailAndPassword() = with(app.compose) {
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
        app.waitForText("These credentials do not match our records.")
    }

    @Test
    @Config(shadows = [NoGoogleAccount::class])
    fun googleSignInAsksForTheCredential() = with(app.compose) {
        // Until the sign-in options arrive with the client id, a tap explains that Google is not set up.
        waitUntil(30_000) {
            onNodeWithText("Continue with Google").performScrollTo().performClick()
            onAllNodesWithText("No Google account is available on this phone.").fetchSemanticsNodes().isNotEmpty()
        }
        val option = NoGoogleAccount.requests.last().credentialOptions.single().credentialRetrievalData
        assertTrue(option.keySet().any { option.getString(it) == "stand-in.apps.googleusercontent.com" })
    }
}

/** The phone's credential service with no Google account on it: it keeps each request and answers that none is there. */
@Implements(CredentialManager::class, minSdk = 34)
class NoGoogleAccount {
    @Implementation
    protected fun getCredential(
        context: Context, request: GetCredentialRequest, cancel: CancellationSignal?, executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        requests += request
        executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credential")) }
    }

    companion object {
        val requests = mutableListOf<GetCredentialRequest>()
    }
}
