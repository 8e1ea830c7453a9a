/*
 * Covers finding people and channels from Home and acting on another person. HomeFindTest seeds
 * two people with channels, one of them with a post. It then searches, sends a request, follows
 * and unfollows channels and dismisses a suggestion, checking each step against the backend's
 * friend requests and channel followers. HomePersonSheetTest seeds a pending request from Bo to
 * the user. openSheet searches for a name, calls passTime(400) and opens the clickable result
 * containing "ID "; each test then acts on the sheet and checks the friendship, block or chat that
 * follows.
 */
package com.telmetro.app.ui.main

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.ui.chat.ChatViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ana finds people and channels: search, people you may know, suggested channels. */
@RunWith(RobolectricTestRunner::class)
class HomeFindTest {
    private lateinit var bo: Person
    private lateinit var cy: Person
    private var ana = 0L
    private var news = 0L

    @get:Rule val app = AppRule {
        bo = person("Bo")
        cy = person("Cy")
        news = (bo.repository.createChannel("Bo News", null, null, null, null, null, null, null) as ApiResult.Ok).value.channel.id
        bo.repository.postText("News from Bo", "plain", news)
        cy.repository.createChannel("Cy Cooks", null, null, null, null, null, null, null)
        ana = me("Ana")
    }

    /**
     * Counts only a pending request from the user to the given id; an accepted or rejected one
     * gives false.
     */
    private fun friendRequestSent(to: Long) = app.backend.friendRequests.values.any { it.from == ana && it.to == to && it.status == "pending" }

    @Test
    fun searchThenAddAFriendAndFollowAChannel() = with(app) {
        compose.onNodeWithText("Search friends, channels, ID or email").performClick()
        // Once search is opened, the node with a set-text action is the editable search field.
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("Bo")
        passTime(400)
        waitForText("Bo News")
        // onNodeWithText needs exactly one match, so the results must show a single "Add friend"
        // and a single "Follow".
        compose.onNodeWithText("Add friend").performClick()
        waitForText("Requested")
        compose.onNodeWithText("Follow").performClick()
        waitForText("Following")
        assertTrue(friendRequestSent(bo.id))
        assertTrue(ana in backend.channels.getValue(news).followers)
    }

    @Test
    fun peopleYouMayKnowAddOneDismissOne() = with(app) {
        scrollTo("people-you-may-know")
        waitForText("Cy")
        // Several suggestions each show "Add friend", so the button is picked by the sibling that
        // reads "Cy".
        compose.onNode(hasText("Add friend") and hasAnySibling(hasText("Cy"))).performClick()
        compose.onNodeWithContentDescription("Dismiss Bo").performClick()
        // Checked without waiting: the dismissed card must go at once.
        compose.onNodeWithContentDescription("Dismiss Bo").assertDoesNotExist()
        compose.waitUntil(30_000) { friendRequestSent(cy.id) }
        scrollTo("suggested-channels")
        // Once one suggestion is added and the other dismissed, the section's heading is gone.
        compose.onNodeWithText("People you may know").assertDoesNotExist()
    }

    @Test
    fun followASuggestedChannelThenSeeMore() = with(app) {
        scrollTo("suggested-channels")
        waitForText("Bo News")
        compose.onNodeWithContentDescription("Follow Bo News").performClick()
        // The channel's post shows in the feed only after the backend records the follow.
        compose.waitUntil(30_000) { ana in backend.channels.getValue(news).followers }
        waitForText("News from Bo")
        // This channel is created after the list has loaded, so it can only appear if See more
        // loads again.
        runBlocking { cy.repository.createChannel("Cy Bakes", null, null, null, null, null, null, null) }
        compose.onNodeWithText("See more").performClick()
        waitForText("Cy Bakes")
    }

    @Test
    fun unfollowAPostsChannel() = with(app) {
        // The follow is made through the repository before the refresh, so the channel's post
        // shows with a Following button.
        runBlocking { container.repository.followChannel(news) }
        waitForText("Hi, Ana")
        compose.onNodeWithContentDescription("Refresh").performClick()
        // The channel post is the only post on the backend.
        scrollTo("post-${backend.posts.values.single().id}")
        compose.onNodeWithText("Following").performClick()
        // Unfollowing takes the channel's post out of the feed; the wait ends when no node shows
        // its text.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("News from Bo").fetchSemanticsNodes().isEmpty() }
        assertFalse(ana in backend.channels.getValue(news).followers)
    }
}

/** Bo asked Ana to be friends; her sheet of him offers what their friendship allows. */
@RunWith(RobolectricTestRunner::class)
class HomePersonSheetTest {
    private lateinit var bo: Person
    private var ana = 0L

    @get:Rule val app = AppRule {
        bo = person("Bo")
        person("Cy")
        ana = me("Ana")
        bo.repository.sendFriendRequest(ana)
    }

    private fun openSheet(name: String) = with(app) {
        compose.onNodeWithText("Search friends, channels, ID or email").performClick()
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput(name)
        passTime(400)
        waitForText("People")
        // The one clickable node whose text contains "ID " is taken as the person's result row.
        compose.onNode(hasText("ID ", substring = true) and androidx.compose.ui.test.hasClickAction()).performClick()
        waitForText("Message")
    }

    /**
     * True if any accepted request has the user on either side.
     */
    private fun friends() = app.backend.friendRequests.values.any { it.status == "accepted" && ana in listOf(it.from, it.to) }

    @Test
    fun acceptARequest() = with(app) {
        openSheet("Bo")
        compose.onNodeWithText("Accept").performScrollTo().performClick()
        waitForText("Unfriend")
        assertTrue(friends())
    }

    @Test
    fun rejectARequest() = with(app) {
        openSheet("Bo")
        compose.onNodeWithText("Reject").performScrollTo().performClick()
        waitForText("Add friend")
        // The only request is kept on the backend and marked rejected.
        assertEquals("rejected", backend.friendRequests.values.single().status)
    }

    @Test
    fun sendARequest() = with(app) {
        openSheet("Cy")
        // More than one node reads "Add friend", so the last one is clicked.
        compose.onAllNodesWithText("Add friend").onLast().performScrollTo().performClick()
        waitForText("Request sent")
    }

    @Test
    fun unfriend() = with(app) {
        // The only request is accepted through the app's repository before the sheet opens, so the
        // sheet offers Unfriend.
        runBlocking { container.repository.acceptFriendRequest(backend.friendRequests.keys.single()) }
        openSheet("Bo")
        compose.onNodeWithText("Unfriend").performScrollTo().performClick()
        waitForText("You and Bo are no longer friends.")
        assertFalse(friends())
    }

    @Test
    fun block() = with(app) {
        openSheet("Bo")
        compose.onNodeWithText("Block Bo").performScrollTo().performClick()
        waitForText("Bo has been blocked.")
        assertTrue(bo.id in backend.users.getValue(ana).blocked)
    }

    @Test
    fun messageOpensTheChat() = with(app) {
        openSheet("Bo")
        compose.onNodeWithText("Message").performScrollTo().performClick()
        // Gets the ChatViewModel from the activity's ViewModelStore, so the test can read which
        // conversation the chat holds.
        val chat = ViewModelProvider(compose.activity)[ChatViewModel::class.java]
        // The chat opens; Bo has only asked, so it is not open to messages yet.
        waitForText("You can message friends and matches only.")
        // Exactly one conversation exists on the backend, and the chat shows it.
        assertEquals(backend.conversations.keys.single(), chat.state.value.conversationId)
    }
}
