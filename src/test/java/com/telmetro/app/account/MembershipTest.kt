package com.telmetro.app.account

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telmetro.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Membership and boost, paid from coins that only test code credits. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private var ana = 0L
    @get:Rule val app = AppRule { ana = register("Ana").ok().user.id }

    private fun buy(button: String) = with(app.compose) {
        app.openAccountEntry("Membership")
        app.waitForText(button)
        onNodeWithText(button).performScrollTo().performClick()
        onNodeWithText("Confirm").performClick()
    }

    @Test
    fun withoutCoinsTheAppSendsTheUserToTheWallet() = with(app.compose) {
        buy("Get Plus")
        app.waitForText("Your balance is too low. Add coins to continue.")
        onNodeWithText("Add coins").performClick()
        app.waitForText("Wallet")
    }

    @Test
    fun subscribeWithCreditedCoins() {
        // 499 coins are credited before buying. The success text then shows they covered Plus.
        app.backend.credit(ana, 499)
        buy("Get Plus")
        app.waitForText("Plus is on. Enjoy!")
        app.waitForText("Extend Plus")
    }

    @Test
    fun boostWithCreditedCoins() {
        // 199 coins are credited before the boost.
        app.backend.credit(ana, 199)
        buy("Boost my profile")
        app.waitForText("Your profile is boosted.")
        // substring = true because the node's text goes on past "Boosted until".
        app.waitForText("Boosted until", substring = true)
    }
}
