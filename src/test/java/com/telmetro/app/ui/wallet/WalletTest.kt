/*
 * Tests the wallet screen in the full app: the balance, Google Play purchases through the
 * PlayStore test object, manual payments and the paged transaction list. Setup registers Ana and
 * credits her 21 times with amounts 1 to 21, which the screen shows as cents. Each test opens the
 * wallet from the account screen and waits for the $2.31 balance before acting, and PlayStore
 * settings such as setPaid decide how the store answers a purchase.
 */
package com.telmetro.app.ui.wallet

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.PlayStore
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.data.ApiResult
import com.telmetro.app.signIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed in with coins that test code credited: the wallet, its purchases and the transactions. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule val app = AppRule {
        // The cast assumes registration succeeded; anything else fails the setup.
        val ana = (register("Ana") as ApiResult.Ok).value.user
        // Twenty-one rows: newest first, the oldest (+$0.01) lands on the second page.
        (1L..21L).forEach { backend.credit(ana.id, it) }
    }

    private fun openWallet() {
        app.openAccountEntry("Wallet")
        // 1 + 2 + … + 21 = 231 credited units, shown as $2.31; seeing it means the wallet has
        // loaded.
        app.waitForText("$2.31")
    }

    /** Waits for the store's price on the first package's Play button, then taps it. */
    private fun buyOnGooglePlay() = with(app.compose) {
        // The price loads from the store asynchronously, so the button is polled until it exists,
        // scrolls into view and is enabled.
        waitUntil(30_000) { runCatching { onNodeWithText("Google Play · $0.99").performScrollTo().assertIsEnabled() }.isSuccess }
        onNodeWithText("Google Play · $0.99").performClick()
    }

    @Test
    fun googlePlayShowsTheStorePricesAndAnswersUnpaid() {
        openWallet()
        buyOnGooglePlay()
        // The store answers unpaid by default, so the balance stays at $2.31.
        app.waitForText("The purchase did not go through.")
        app.compose.onAllNodesWithText("$2.31").onFirst().assertExists()
    }

    @Test
    fun aPaidPurchaseIsRefusedByTheServerAndSentAgainOnTheNextSignIn(): Unit = with(app.compose) {
        // A paid answer carries the purchase on to the server, which refuses to verify it.
        PlayStore.setPaid(true)
        openWallet()
        buyOnGooglePlay()
        app.waitForText("This purchase could not be verified with Google Play.")
        // The refused purchase stays owned, not consumed, which is what lets it be sent again.
        assertEquals(listOf("coins_100"), PlayStore.owned().single().products)
        onNodeWithContentDescription("Dismiss").performClick()
        onNodeWithContentDescription("Back").performClick()
        onNodeWithText("Log out").performScrollTo().performClick()
        // Logging out and signing in again makes the app resend the owned purchase, shown by the
        // same message reappearing below.
        app.waitForText("Sign in to your account")
        signIn("ana@example.com", "secret123")
        app.waitForText("Account")
        openWallet()
        app.waitForText("This purchase could not be verified with Google Play.")
        // Still one owned purchase after the resend.
        assertEquals(1, PlayStore.owned().size)
    }

    @Test
    fun manualPaymentIsSentAndShownPending(): Unit = with(app.compose) {
        openWallet()
        onNodeWithText("Pay manually · ৳120").performScrollTo().performClick()
        // Submitting empty fields first checks the form's own validation message.
        onNodeWithText("Submit").performClick()
        app.waitForText("Enter the number you paid from and the Transaction ID.")
        onNodeWithText("Number you paid from").performTextInput("01711111111")
        onNodeWithText("Transaction ID").performTextInput("TX123")
        onNodeWithText("Submit").performClick()
        app.waitForText("Submitted. Your balance will be added once the payment is checked.")
        waitUntil(30_000) { runCatching { onNode(hasScrollAction()).performScrollToNode(hasText("Pending")) }.isSuccess }
        // The pending payment is not credited, so the balance is still $2.31.
        app.waitForText("$2.31")
    }

    @Test
    fun testPlayPurchaseIsRefusedAndShown() {
        openWallet()
        // The fallback purchase (a made-up token) is what PackageBuyAction runs without the account or activity.
        ViewModelProvider(app.compose.activity)[WalletViewModel::class.java].testPlayPurchase("coins_100")
        app.waitForText("This purchase could not be verified with Google Play.")
        app.compose.onAllNodesWithText("$2.31").onFirst().assertExists()
    }

    @Test
    fun transactionsPageOn(): Unit = with(app.compose) {
        openWallet()
        onNodeWithText("Transactions").performClick()
        // +$0.21, the last credit, heads the first page.
        app.waitForText("+$0.21")
        onNode(hasScrollAction()).performScrollToNode(hasText("Load more"))
        onNodeWithText("Load more").performClick()
        app.waitForText("+$0.01")
    }
}
