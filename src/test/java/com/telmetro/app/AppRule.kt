package com.telmetro.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStore
import com.telmetro.app.data.RegisterForm
import com.telmetro.backend.Backend
import com.telmetro.google.GoogleAccounts
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * The app as a person opens it: the backend stand-in started in-process, the server-address
 * setting pointed at it and the session signed out; then [prepare] runs (e.g. [register] to start
 * signed in) and MainActivity launches.
 */
class AppRule(private val prepare: suspend AppRule.() -> Unit = {}) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    lateinit var backend: Backend
    val container: AppContainer get() = ApplicationProvider.getApplicationContext<TelmeTroApp>().container

    /** Registers [name] through the stand-in, which signs the app in as them. */
    suspend fun register(name: String) = container.repository.register(
        RegisterForm(name, "", "${name.lowercase()}@example.com", "secret123", "1995-04-02", "female", "Bangladesh", "en"),
    )

    /** Waits for a node showing [text], as the app loads it from the stand-in. */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps "Continue with Google" until [text] shows: a tap before the sign-in options arrive only explains and reloads them. */
    fun continueWithGoogleUntil(text: String) = compose.waitUntil(30_000) {
        runCatching { compose.onNodeWithText("Continue with Google").performScrollTo().performClick() }
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private val server = object : ExternalResource() {
        override fun before() = runBlocking {
            container.session.clearToken()
            // The session's store outlives a test in this JVM; a fresh install is available for calls.
            container.session.setAvailableForCalls(true)
            // The phone's stand-ins outlive a test too: no Google account, and Play answers unpaid.
            GoogleAccounts.reset()
            PlayStore.reset()
            backend = TestBackend.start(container.session)
            prepare()
        }

        override fun after() = backend.stop()
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(server).around(compose).apply(base, description)
}
