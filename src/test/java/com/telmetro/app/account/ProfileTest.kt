package com.telmetro.app.account

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile editor, opened from the account tab. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val app = AppRule { register("Ana") }

    private fun photoIds() = runBlocking { app.container.repository.profile() }.ok().profile.photos

    /** Waits until the stand-in holds [done] and the editor, no longer busy, takes taps again. */
    private fun settled(done: () -> Boolean) = app.compose.waitUntil(30_000) {
        // An enabled Delete photo node is taken as the editor being idle. At least one must exist,
        // so this check needs a photo on the profile.
        done() && app.compose.onAllNodes(hasContentDescription("Delete photo") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun editAndSave() = with(app.compose) {
        app.openAccountEntry("Edit profile")
        app.waitForText("About you")
        onNodeWithText("City").performScrollTo().performTextInput("Dhaka")
        onNodeWithText("Save").performScrollTo().performClick()
        app.waitForText("Profile saved.")
        assertEquals("Dhaka", runBlocking { app.container.repository.profile() }.ok().profile.city)
    }

    @Test
    fun aNameUnderTwoLettersIsRefused() = with(app.compose) {
        app.openAccountEntry("Edit profile")
        app.waitForText("About you")
        // The name field is found by its current text, Ana, to clear it. The new letter is then
        // typed through the node matching Name.
        onNodeWithText("Ana").performScrollTo().performTextClearance()
        onNodeWithText("Name").performTextInput("A")
        onNodeWithText("Save").performScrollTo().performClick()
        // A single letter is under the two-letter minimum, so saving is refused with this text.
        app.waitForText("Enter your name.")
    }

    @Test
    fun addAPhoto() = with(app.compose) {
        app.openAccountEntry("Edit profile")
        app.waitForText("Photos")
        onNodeWithContentDescription("Add photo").performScrollTo().performClick()
        app.pickImage()
        app.waitForText("Photo added. Others will see it once it has been reviewed.")
        onNodeWithContentDescription("Photo 1").assertExists()
        // Unit makes the with block return Unit, which a JUnit test method's return type needs.
        Unit
    }

    @Test
    fun makePrimaryMoveAndDeletePhotos() = with(app.compose) {
        runBlocking { repeat(2) { app.container.repository.uploadPhoto(jpeg().readBytes()) } }
        val (first, second) = photoIds().map { it.id }
        app.openAccountEntry("Edit profile")
        app.waitForText("Photos")
        onAllNodesWithContentDescription("Make primary")[1].performClick()
        // single throws, not retries, if no photo or more than one is primary.
        settled { photoIds().single { it.isPrimary }.id == second }
        onAllNodesWithContentDescription("Move right")[0].performClick()
        // Moving the front photo right swaps the two, giving second then first.
        settled { photoIds().map { it.id } == listOf(second, first) }
        // Deletes position 0, which is now second, leaving only first.
        onAllNodesWithContentDescription("Delete photo")[0].performClick()
        app.waitForText("Photo deleted.")
        assertEquals(listOf(first), photoIds().map { it.id })
    }

    @Test
    fun sendAVerificationSelfie() = with(app.compose) {
        app.openAccountEntry("Edit profile")
        app.waitForText("Send a verification selfie")
        onNodeWithText("Send a verification selfie").performScrollTo().performClick()
        app.pickImage()
        app.waitForText("Selfie sent. We will let you know once it has been reviewed.")
        onNodeWithText("Your selfie is being reviewed.").assertExists()
        // Returns Unit for the same JUnit reason as in addAPhoto.
        Unit
    }
}
