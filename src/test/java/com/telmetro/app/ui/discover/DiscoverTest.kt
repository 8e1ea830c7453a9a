/*
 * Covers the Discover deck under Robolectric. Ana and four others are signed up on the test
 * backend: Bo has already liked her, Dan has interests, an about text and a reel, and Eve is
 * female. Eve stays out of the deck until the filter is widened to Everyone. The tests act through
 * card buttons, swipes, the filters dialog and the detail view, and wait on text rather than on
 * fixed delays. A second class likes fifty people during setup to reach the daily like limit.
 */
package com.telmetro.app.ui.discover

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import com.telmetro.app.AppRule
import com.telmetro.app.OtherPerson
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.UpdateProfileRequest
import com.telmetro.app.data.uploadReelCall
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ana (female) swipes on Dan, Cy and Bo (men; Bo already likes her; Dan has interests and a reel), top card first. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    @get:Rule val app = AppRule {
        val ana = (register("Ana") as ApiResult.Ok).value.user
        OtherPerson.signUp(backend, "Bo").api.like(ana.id)
        OtherPerson.signUp(backend, "Cy")
        OtherPerson.signUp(backend, "Dan", dateOfBirth = "1990-01-01").api.run {
            // Only Dan gets an about text and interests; the details test looks for both.
            updateProfile(UpdateProfileRequest("Dan", "Bangladesh", "Dhaka", "Loves the sea", "", "", "", "", "", emptyList(), listOf(1, 2)))
            val video = File.createTempFile("reel", ".mp4").apply { writeBytes(ByteArray(64)) }
            uploadReelCall(this, video, "video/mp4", 12, "Dan at the beach", null, null, null)
        }
        OtherPerson.signUp(backend, "Eve", gender = "female")
    }

    private fun openDiscover() = with(app.compose) {
        onNodeWithText("Discover").performClick()
        // Dan's card is on top, so his name showing means the deck has loaded.
        app.waitForText("Dan")
    }

    @Test
    fun deckLoadsAndRefills(): Unit = with(app.compose) {
        openDiscover()
        // Eli signs up after the deck is loaded, so he can only appear through a later fetch.
        runBlocking { OtherPerson.signUp(app.backend, "Eli") }
        onNodeWithContentDescription("Pass").performClick()
        onNodeWithContentDescription("Pass").performClick()
        // Two cards left, so the deck fetched again and found Eli behind Bo.
        app.waitForText("Eli")
    }

    @Test
    fun likeAndPassByButtonAndDragThenTheMatchLeadsToMatches(): Unit = with(app.compose) {
        openDiscover()
        // The counter starts at 50, and one like by the button brings it to 49.
        app.waitForText("50 likes left today")
        onNodeWithContentDescription("Like").performClick()
        app.waitForText("49 likes left today")
        onNodeWithText("Cy").performTouchInput { swipeLeft() }
        // Swiping left passes on Cy; the test waits until no node shows his name.
        waitUntil(30_000) { onAllNodesWithText("Cy").fetchSemanticsNodes().isEmpty() }
        // Bo already liked Ana, so swiping right on him is a match and opens the match dialog.
        onNodeWithText("Bo").performTouchInput { swipeRight() }
        app.waitForText("It's a match!")
        onNodeWithText("Send a message").performClick()
        app.waitForText("Your Matches")
    }

    @Test
    fun superLikeThenTodaysSuperLikesAreUsed(): Unit = with(app.compose) {
        openDiscover()
        // The first super like is accepted and the deck moves on to Cy. The second is refused and
        // Cy stays on top.
        onNodeWithContentDescription("Super like").performClick()
        app.waitForText("Cy")
        onNodeWithContentDescription("Super like").performClick()
        app.waitForText("You've used today's super likes.")
        onNodeWithText("Cy").assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText("You've used today's super likes.").assertDoesNotExist()
    }

    @Test
    fun filtersForEveryoneShowWomenToo(): Unit = with(app.compose) {
        openDiscover()
        // Under the default filter the female profile is not in the deck.
        onNodeWithText("Eve").assertDoesNotExist()
        onNodeWithContentDescription("Filters").performClick()
        onNodeWithText("Everyone").performClick()
        onNodeWithText("Apply").performClick()
        app.waitForText("Eve")
    }

    @Test
    fun detailsShowInterestsAndReels(): Unit = with(app.compose) {
        openDiscover()
        onNodeWithText("Dan").performClick()
        app.waitForText("Loves the sea")
        onNodeWithText("Music").assertExists()
        onNodeWithText("Travel").assertExists()
        // The reel thumbnail can be below the fold, so the first scrollable node is scrolled to it
        // before the click.
        onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasContentDescription("Play reel"))
        onNodeWithContentDescription("Play reel").performClick()
        app.waitForText("Dan at the beach")
        onNodeWithContentDescription("Mute").assertExists()
        onNodeWithContentDescription("Close").performClick()
        // Back can also be off screen after the reel closes, so it is scrolled into view first.
        onNodeWithContentDescription("Back").performScrollTo().performClick()
        onNodeWithContentDescription("Filters").assertExists()
    }
}

/** Ana has used today's 50 likes on 50 men; one more is left in her deck. */
@RunWith(RobolectricTestRunner::class)
class DailyLikeLimitTest {
    @get:Rule val app = AppRule {
        register("Ana")
        // Signs up Man 0 to Man 50, but takeIf lets only i below 50 through to the like. That uses
        // 50 likes and leaves Man 50, unliked, as the one card.
        repeat(51) { i -> OtherPerson.signUp(backend, "Man $i").takeIf { i < 50 }?.let { container.repository.like(it.id) } }
    }

    @Test
    fun noLikesLeftTodayRefusesTheLikeAndKeepsTheCard(): Unit = with(app.compose) {
        onNodeWithText("Discover").performClick()
        app.waitForText("0 likes left today")
        onNodeWithContentDescription("Like").performClick()
        app.waitForText("You've used today's likes. Upgrade for more.")
        // The refused like keeps Man 50 on top of the deck.
        onNodeWithText("Man 50").assertExists()
    }
}
