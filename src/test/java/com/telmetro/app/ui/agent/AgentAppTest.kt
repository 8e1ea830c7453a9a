/*
 * Runs the agent build of the app against the test backend, with the rule's setup signing in the
 * seed agent, adding 21 hosts and recording 21 calls for the first of them. Tests move between the
 * host list, Commission and Account tabs. They check paging, search, adding a host, the commission
 * summary, KYC and withdrawals. Some state, such as an approved KYC, is set through the repository
 * and backend directly, after which the activity is recreated so its screens load again.
 */
package com.telmetro.app.ui.agent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onNodeWithContentDescription
import com.telmetro.app.AppRule
import com.telmetro.app.BuildConfig
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.KycFields
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The agent build started signed in as the seed agent, with 21 hosts (a page and one more) and 21
 * calls of one host that earned the agent $1.00 to $1.20 each.
 */
@RunWith(RobolectricTestRunner::class)
class AgentAppTest {
    @get:Rule val app = AppRule {
        // Set before anything else in setup and reset in userBuild, so later tests run the user
        // build.
        BuildConfig.AGENT_APP = true
        val repository = container.repository
        repository.agentLogin("agent@example.com", "agentpass1")
        // 'A' + i for i from 0 to 20 names the hosts Host A through Host U, with emails host0 to
        // host20.
        repeat(21) { i ->
            repository.addAgentHost(AddHostRequest("Host ${'A' + i}", "host$i@example.com", null, "hostpass1", "female", "1995-04-02", "Bangladesh"))
        }
        val host = backend.users.values.first { it.email == "host0@example.com" }
        // The amounts 1000, 1010, …, 1200 sum to 23100; the Commission tab shows the agent's share
        // as $1.00 to $1.20 each and $23.10 in all.
        repeat(21) { i -> backend.callEarned(host.id, 1000L + 10 * i) }
    }

    @After fun userBuild() { BuildConfig.AGENT_APP = false }

    private val ui get() = app.compose

    @Test
    fun dashboardLoads() {
        // Host U, the last host added, shows once the first page has loaded, while Host A needs a
        // second page.
        app.waitForText("Host U")
        ui.onNodeWithText("Commission").performClick()
        scrollTo("$1.20")
        ui.onNodeWithText("Account").performClick()
        app.waitForText("Stand-in Agent")
        ui.onNodeWithText("Hosts: 21 (0 online)").assertExists()
    }

    @Test
    fun searchHosts() {
        app.waitForText("Host U")
        ui.onNodeWithText("Search hosts").performTextInput("Host C")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the search waits 350 ms after the last key
        ui.waitUntil(30_000) { ui.onAllNodes(hasText("Host U")).fetchSemanticsNodes().isEmpty() }
        ui.onNodeWithText("host2@example.com", substring = true).assertExists()
    }

    @Test
    fun loadMoreHosts() {
        app.waitForText("Host U")
        scrollTo("Host B")
        // With 20 hosts to a page, Host B ends the first page and Host A only appears after the
        // next page loads.
        scrollTo("Host A")
    }

    @Test
    fun addHost() {
        ui.onNodeWithText("Add host").performClick()
        ui.onNodeWithText("Name").performTextInput("Rina")
        ui.onNodeWithText("Email").performTextInput("rina@example.com")
        ui.onNodeWithText("Password").performTextInput("hostpass1")
        ui.onNodeWithText("Female").performScrollTo().performClick()
        // Types the date as bare digits into the date picker's text field.
        pickDate("04021995")
        ui.onNodeWithText("Country").performScrollTo().performClick()
        ui.onNodeWithText("Search").performTextInput("Bangla")
        // Needs a clickable node whose text contains Bangladesh, so a result row is picked rather
        // than the search field holding Bangla.
        ui.onNode(hasText("Bangladesh", substring = true) and hasClickAction()).performClick()
        ui.onNodeWithText("Add").performClick()
        app.waitForText("Rina is added as your host.")
        app.waitForText("Rina")
    }

    @Test
    fun loadMoreCommissions() {
        ui.onNodeWithText("Commission").performClick()
        scrollTo("$1.01")
        // $1.01 is the smallest amount on the first page of 20; $1.00, the 21st, arrives only with
        // the next page.
        scrollTo("$1.00")
    }

    @Test
    fun commissionSummary() {
        ui.onNodeWithText("Commission").performClick()
        app.waitForText("Ready to withdraw")
        app.waitForText("$23.10")
        ui.onNodeWithText("You earn 10% of what your hosts earn from calls. The admin sets this rate.").assertExists()
        ui.onNodeWithText("Minimum withdrawal: $5.00").assertExists()
    }

    @Test
    fun withdrawalBlockedByKycUntilApprovedThenSent() {
        ui.onNodeWithText("Commission").performClick()
        app.waitForText("Open KYC")
        ui.onNodeWithText("Complete your KYC", substring = true).assertExists()
        // The KYC is approved outside the screen, so Open KYC now shows Verified, and after going
        // back the withdraw button appears.
        runBlocking { approvedKyc() }
        ui.onNodeWithText("Open KYC").performClick()
        app.waitForText("Verified")
        ui.onNodeWithContentDescription("Back").performClick()
        app.waitForText("Withdraw commission")
        ui.onNodeWithText("Withdraw commission").performClick()
        // 5 equals the $5.00 minimum, so the request is accepted.
        ui.onNodeWithText("Amount").performTextInput("5")
        ui.onNodeWithText("Request").performClick()
        app.waitForText("Withdrawal of $5.00 requested. The admin will pay it.")
    }

    @Test
    fun withdrawalHistory() {
        runBlocking {
            approvedKyc()
            app.container.repository.requestAgentWithdrawal(7.5, "bkash", "01700000000", "Agent", "")
        }
        // Recreating the activity makes its screens fetch again and see the approval and the $7.50
        // request made through the repository.
        ui.activityRule.scenario.recreate()
        ui.onNodeWithText("Commission").performClick()
        scrollTo("$7.50 · bkash")
        ui.onNodeWithText("Requested").assertExists()
    }

    @Test
    fun submitAgentKyc() {
        ui.onNodeWithText("Commission").performClick()
        app.waitForText("Open KYC")
        ui.onNodeWithText("Open KYC").performClick()
        app.waitForText("Full name (as on your NID)")
        ui.onNodeWithText("Full name (as on your NID)").performTextInput("Stand-in Agent")
        ui.onNodeWithText("NID number").performTextInput("1234567890")
        pickDate("04021990")
        ui.onNodeWithText("bKash number").performScrollTo().performTextInput("01700000000")
        listOf("NID front", "NID back", "Selfie").forEach { pickPhoto("Add $it") }
        ui.onNodeWithText("Submit").performScrollTo().performClick()
        app.waitForText("We emailed you a code to confirm this KYC.")
        // The backend keeps the code it emailed, so the test types it in as the user would.
        ui.onNodeWithText("Code").performTextInput(app.backend.emailedCode("agent@example.com")!!)
        ui.onNodeWithText("Confirm").performClick()
        app.waitForText("Under review")
    }

    @Test
    fun signOut() {
        ui.onNodeWithText("Account").performClick()
        ui.onNodeWithText("Sign out").performClick()
        app.waitForText("Agent sign in")
    }

    @Test
    fun withdrawalAmountIsChecked() {
        runBlocking { approvedKyc() }
        ui.activityRule.scenario.recreate()
        ui.onNodeWithText("Commission").performClick()
        app.waitForText("Withdraw commission")
        ui.onNodeWithText("Withdraw commission").performClick()
        ui.onNodeWithText("Request").performClick()
        // An empty amount gets its own message; 2, below the $5.00 minimum, gets another.
        ui.onNodeWithText("Enter the amount to withdraw.").assertExists()
        ui.onNodeWithText("Amount").performTextInput("2")
        ui.onNodeWithText("Request").performClick()
        app.waitForText("The minimum withdrawal is $5.00.")
    }

    @Test
    fun kycIsChecked() {
        ui.onNodeWithText("Commission").performClick()
        app.waitForText("Open KYC")
        ui.onNodeWithText("Open KYC").performClick()
        app.waitForText("Submit")
        ui.onNodeWithText("Submit").performScrollTo().performClick()
        ui.onNodeWithText("Enter your name as it is written on your NID.").assertExists()
        runBlocking {
            val fields = KycFields("Stand-in Agent", "1234567890", "1990-02-04", "01700000000", "", "", "", "", "")
            // Submitted through the repository so that the screen, reopened below, asks for the
            // emailed code.
            app.container.repository.submitKyc(true, fields, PNG, PNG, PNG)
        }
        ui.onNodeWithContentDescription("Back").performClick()
        app.waitForText("Open KYC")
        ui.onNodeWithText("Open KYC").performClick()
        app.waitForText("Code")
        ui.onNodeWithText("Code").performTextInput("000000")
        ui.onNodeWithText("Confirm").performClick()
        app.waitForText("That code is not valid. Check the latest email we sent.")
    }

    @Test
    fun revokedSessionReturnsToSignIn() {
        app.waitForText("Host U")
        // Clearing the backend's sessions invalidates the agent's token, so after the reload the
        // app lands on the agent sign-in form.
        app.backend.sessions.clear()
        ui.activityRule.scenario.recreate()
        app.waitForText("Agent sign in")
    }

    /** Scrolls the list to [text], waiting while it loads. */
    private fun scrollTo(text: String) = ui.waitUntil(30_000) {
        // performScrollToNode throws while no loaded item matches, so the failure is caught and
        // the scroll retried until it succeeds or 30 seconds pass.
        runCatching { ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun pickDate(digits: String) {
        ui.onNodeWithText("Date of birth").performScrollTo().performClick()
        // substring = false keeps the match to the field labelled exactly Date, not Date of birth.
        ui.onNodeWithText("Date", substring = false).performTextInput(digits)
        ui.onNodeWithText("OK").performClick()
    }

    /** Taps [button] and answers the image picker with a photo file. */
    private fun pickPhoto(button: String) {
        ui.onNodeWithText(button).performScrollTo().performClick()
        // Idling first lets the click's picker launch be recorded before it is read.
        ui.waitForIdle()
        val activity = shadowOf(ui.activity)
        val request = activity.nextStartedActivityForResult
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(PNG) }
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        ui.waitForIdle()
    }

    /** The seed agent's KYC sent with its code, then approved by the admin. */
    private suspend fun approvedKyc() {
        val repository = app.container.repository
        val fields = KycFields("Stand-in Agent", "1234567890", "1990-02-04", "01700000000", "", "", "", "", "")
        repository.submitKyc(true, fields, PNG, PNG, PNG)
        repository.verifyKycOtp(app.backend.emailedCode("agent@example.com")!!)
        // Approval is done on the backend, as the admin, for the first agent it holds.
        app.backend.approveKyc(app.backend.agents.values.first().id)
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
