package com.telmetro.app.ui.wallet

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.ApiClient
import com.telmetro.app.data.api.KycFields
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Signs the app in as Ana, whom the seeded agent makes a host; Bo, with coins test code credited,
 * calls her and sends a Crown ($25.03 earned), then rings [missed] more times. With [kyc], Ana's
 * KYC is sent, confirmed with the emailed code and approved by test code.
 */
private suspend fun AppRule.hostWithEarnings(kyc: Boolean, missed: Int = 0) {
    val ana = (register("Ana") as ApiResult.Ok).value
    suspend fun other() = SessionStore(ApplicationProvider.getApplicationContext()).let { it.saveApiUrl(backend.apiUrl); AppRepository(ApiClient(it), it) }
    val agent = other()
    agent.agentLogin("agent@example.com", "agentpass1")
    agent.addAgentHost(AddHostRequest("Ana", "ana@example.com", null, "secret123", "female", "1995-04-02", "Bangladesh"))
    val bo = other()
    val boId = (bo.register(RegisterForm("Bo", "", "bo@example.com", "secret123", "1995-04-02", "male", "Bangladesh", "en")) as ApiResult.Ok).value.user.id
    backend.credit(boId, 6_000)
    val call = (bo.startCall(ana.user.id, "audio") as ApiResult.Ok).value.call!!.id
    container.repository.callAction(call, "accept")
    container.repository.callAction(call, "connected")
    bo.sendGift(call, 5, "crown-1")
    bo.callAction(call, "end")
    repeat(missed) { bo.callAction((bo.startCall(ana.user.id, "audio") as ApiResult.Ok).value.call!!.id, "end") }
    if (kyc) {
        val photo = ByteArray(3)
        container.repository.submitKyc(false, KycFields("Ana Host", "1234567890", "1995-04-02", "01711111111", "01822222222", "", "", "", ""), photo, photo, photo)
        container.repository.verifyKycOtp(backend.emailedCode("ana@example.com")!!)
        backend.approveKyc(ana.user.id)
    }
    // The other accounts' sign-ins were saved too; the app goes on as Ana.
    container.session.saveToken(ana.token)
}

/** A host's earnings by period, on to withdraw and to the call history with what each call earned. */
@RunWith(RobolectricTestRunner::class)
class HostEarningsTest {
    @get:Rule val app = AppRule { hostWithEarnings(kyc = false, missed = 20) }

    private fun openEarnings() {
        app.openAccountEntry("Earnings")
        app.waitForText("Today")
    }

    @Test
    fun earningsByPeriodThenWithdraw() {
        openEarnings()
        with(app.compose) {
            app.waitForText("$25.03")
            onNode(hasScrollAction()).performScrollToNode(hasText("All time"))
            onNode(hasScrollAction()).performScrollToNode(hasText("Withdraw"))
            onNodeWithText("Withdraw").performClick()
            app.waitForText("Withdraw earnings")
        }
    }

    @Test
    fun callHistoryPagesOnToTheEarnedCall() {
        openEarnings()
        with(app.compose) {
            onNodeWithText("Call history").performScrollTo().performClick()
            app.waitForText("Cancelled", substring = true)
            onNode(hasScrollAction()).performScrollToNode(hasText("Load more"))
            onNodeWithText("Load more").performClick()
            app.waitForText("+$0.03")
        }
    }

    @Test
    fun withdrawalWaitsForKyc() {
        openEarnings()
        with(app.compose) {
            onNodeWithText("Withdraw").performScrollTo().performClick()
            app.waitForText("Complete your KYC to withdraw.", substring = true)
            onNodeWithText("Complete KYC").performScrollTo().performClick()
            app.waitForText("Verify your identity")
        }
    }
}

/** A host with an approved KYC asks for a withdrawal to the KYC's Nagad number. */
@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    @get:Rule val app = AppRule { hostWithEarnings(kyc = true) }

    private fun openWithdraw() = with(app.compose) {
        app.openAccountEntry("Wallet")
        app.waitForText("Withdraw")
        onNodeWithText("Withdraw").performClick()
        app.waitForText("Request withdrawal")
    }

    /** Waits for the screen's message, at the top of its list, above the two-account form. */
    private fun waitForMessage(text: String) = app.compose.waitUntil(30_000) {
        runCatching { app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun requestAWithdrawal() {
        openWithdraw()
        with(app.compose) {
            onNodeWithText("Nagad · 01822222222").performScrollTo().performClick()
            onNode(hasSetTextAction()).performScrollTo().performTextInput("4.5")
            onNodeWithText("Request withdrawal").performScrollTo().performClick()
            waitForMessage("The minimum withdrawal is $5.00.")
            // The message above the form keeps the chosen account.
            onNode(hasSetTextAction()).performScrollTo().performTextClearance()
            onNode(hasSetTextAction()).performTextInput("5.75")
            onNodeWithText("Request withdrawal").performScrollTo().performClick()
            app.waitForText("You have a withdrawal in progress", substring = true)
            onNode(hasScrollAction()).performScrollToNode(hasText("Withdrawal of $5.75 requested."))
            assertEquals("nagad", app.backend.withdrawals.single().method)
        }
    }

    @Test
    fun emptyAmountGivesTheAppsMessage() {
        openWithdraw()
        with(app.compose) {
            onNodeWithText("Request withdrawal").performScrollTo().performClick()
            waitForMessage("Enter the amount you want to withdraw.")
        }
    }
}
