package com.telmetro.app.account

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** KYC for users, from the account tab. */
@RunWith(RobolectricTestRunner::class)
class KycTest {
    private var ana = 0L
    /**
     * Ana's id is kept for approveKyc, which takes the user id.
     */
    @get:Rule val app = AppRule { ana = register("Ana").ok().user.id }

    private fun fill(nid: String) = with(app.compose) {
        app.openAccountEntry("Verify your identity")
        app.waitForText("Not verified yet")
        onNodeWithText("Full name (as on your NID)").performTextInput("Ana Rahman")
        onNodeWithText("NID number").performTextInput(nid)
        onNodeWithText("Date of birth").performScrollTo().performClick()
        onNodeWithText("Date", substring = false).performTextInput("04021995")
        onNodeWithText("OK").performClick()
        onNodeWithText("bKash number").performScrollTo().performTextInput("01700000000")
        // Each photo button opens a chooser, and pickImage answers it before the next button is
        // tapped.
        for (photo in listOf("NID front", "NID back", "Selfie")) {
            onNodeWithText("Add $photo").performScrollTo().performClick()
            app.pickImage()
        }
        onNodeWithText("Submit").performScrollTo().performClick()
    }

    @Test
    fun submitConfirmByCodeThenApproved() = with(app.compose) {
        fill("1234567890")
        app.waitForText("Confirm by email")
        onNodeWithText("Code").performScrollTo().performTextInput(app.backend.emailedCode("ana@example.com")!!)
        onNodeWithText("Confirm").performScrollTo().performClick()
        app.waitForText("Under review")
        app.backend.approveKyc(ana)
        onNodeWithContentDescription("Back").performClick()
        app.openAccountEntry("Verify your identity")
        app.waitForText("Verified")
    }

    @Test
    fun aMalformedIdNumberIsRefused() {
        fill("12345")
        // Example: 12345 has five digits, which is none of the accepted counts 10, 13 or 17.
        app.waitForText("Enter your NID number: 10, 13 or 17 digits.")
    }
}
