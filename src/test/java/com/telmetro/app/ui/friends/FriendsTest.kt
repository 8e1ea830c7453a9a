/*
 * Tests the Friends screen reached from the Account menu. Setup registers Ana and 22 others. Ana
 * and Bo send each other requests, Cy and Gus ask Ana, Ana asks Dan, Eli is left alone, and
 * seventeen fillers pad the directory. The screen is one scrollable list, so tests reach rows by
 * text or by item key and find a row's button through an ancestor showing the person's name. Two
 * tests read the activity-scoped view models directly to check state the screen cannot show.
 */
package com.telmetro.app.ui.friends

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.OtherPerson
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.uploadReelCall
import com.telmetro.app.ui.chat.ChatViewModel
import com.telmetro.app.ui.main.letAnswersLand
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Ana among 22 others: Bo is her friend (with a reel), Cy and Gus asked her,
 * she asked Dan, Eli is a stranger; the directory takes two pages.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    private lateinit var eli: OtherPerson
    private lateinit var bo: OtherPerson

    @get:Rule val app = AppRule {
        val ana = (register("Ana") as ApiResult.Ok).value.user.id
        // Signed up first. The paging test expects Filler 1 to appear only after Load more.
        for (i in 1..17) OtherPerson.signUp(backend, "Filler $i")
        bo = OtherPerson.signUp(backend, "Bo")
        container.repository.sendFriendRequest(bo.id)
        // Requests in both directions; the tests then expect Bo among Ana's friends.
        bo.api.sendFriendRequest(ana)
        // Bo's reel is what the sheet test waits for under Reels.
        uploadReelCall(bo.api, File.createTempFile("reel", ".mp4").apply { writeBytes(ByteArray(64)) }, "video/mp4", 9, "Bo's reel", null, null, null)
        OtherPerson.signUp(backend, "Cy").api.sendFriendRequest(ana)
        container.repository.sendFriendRequest(OtherPerson.signUp(backend, "Dan").id)
        eli = OtherPerson.signUp(backend, "Eli")
        OtherPerson.signUp(backend, "Gus").api.sendFriendRequest(ana)
    }

    private fun openFriends() {
        app.openAccountEntry("Friends")
        app.waitForText("Friend requests")
    }

    private fun scrollTo(text: String) = app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    private fun scrollToKey(key: String) = app.compose.onNode(hasScrollAction()).performScrollToKey(key)

    /**
     * Matches nodes with the button's text whose ancestors include a node with the person's name.
     * onFirst takes the first one when several nodes match.
     */
    private fun rowButton(person: String, button: String) =
        app.compose.onAllNodes(hasText(button) and hasAnyAncestor(hasText(person))).onFirst()

    @Test
    fun listsLoadAndTheDirectoryPages(): Unit = with(app.compose) {
        openFriends()
        rowButton("Cy", "Accept").assertExists()
        scrollTo("Sent requests")
        rowButton("Dan", "Cancel").assertExists()
        // The argument is the list item's key, built from the friend's id.
        scrollToKey("friend-${bo.id}")
        rowButton("Bo", "Message").assertExists()
        scrollToKey("load-more")
        onNodeWithText("Filler 1").assertDoesNotExist()
        onNodeWithText("Load more").performClick()
        app.waitForText("Filler 1")
        // The system Back returns to the account menu.
        runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        // Back leaves Friends and lands on the account menu, where Log out is shown.
        app.waitForText("Log out")
    }

    @Test
    fun findByAccountNumberSendAndCancelARequest(): Unit = with(app.compose) {
        openFriends()
        onNodeWithText("Find by account number").performTextInput("00000000")
        onNodeWithContentDescription("Search").performClick()
        app.waitForText("No one found with that ID.")
        // The field now shows the entered number, so it is found by that text to clear it.
        onNodeWithText("00000000").performTextClearance()
        // accountNumber is nullable, so !! makes the test fail at once if Eli has none.
        onNodeWithText("Find by account number").performTextInput(eli.user.accountNumber!!)
        onNodeWithContentDescription("Search").performClick()
        app.waitForText("Eli")
        onNodeWithText("Eli").performClick()
        onNodeWithText("Add friend").performClick()
        // Sending a request turns the button into Cancel request, and cancelling turns it back.
        app.waitForText("Cancel request")
        onNodeWithText("Cancel request").performClick()
        app.waitForText("Add friend")
    }

    @Test
    fun acceptRejectAndCancelRequests(): Unit = with(app.compose) {
        openFriends()
        rowButton("Gus", "Reject").performClick()
        // Gus's row has lost its Reject button once the answer has landed.
        waitUntil(30_000) { onAllNodes(hasText("Reject") and hasAnyAncestor(hasText("Gus"))).fetchSemanticsNodes().isEmpty() }
        rowButton("Cy", "Accept").performClick()
        // With Gus rejected and Cy accepted there are no incoming requests left, and the section
        // disappears.
        waitUntil(30_000) { onAllNodesWithText("Friend requests").fetchSemanticsNodes().isEmpty() }
        scrollTo("Cy")
        rowButton("Cy", "Message").assertExists()
        scrollTo("Dan")
        rowButton("Dan", "Cancel").performClick()
        // Dan was the only sent request, so cancelling it removes that whole section.
        waitUntil(30_000) { onAllNodesWithText("Sent requests").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theSheetShowsReelsThenUnfriendAndBlock(): Unit = with(app.compose) {
        openFriends()
        scrollToKey("friend-${bo.id}")
        // More than one node can show Bo's name, so the first one is clicked.
        onAllNodesWithText("Bo").onFirst().performClick()
        app.waitForText("Reels")
        onNodeWithText("Unfriend").performClick()
        app.waitForText("You and Bo are no longer friends.")
        // The "people" key leads to the directory, where Eli is listed as a stranger.
        scrollToKey("people")
        onNodeWithText("Eli").performClick()
        app.waitForText("Block Eli")
        onNodeWithText("Block Eli").performClick()
        app.waitForText("Eli has been blocked.")
        // After the block, Eli no longer appears anywhere on the screen.
        waitUntil(30_000) { onAllNodesWithText("Eli").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSheetClosedWhileItLoadsStaysClosed() {
        openFriends()
        // Scoped to the activity, so this is the same view model the screen uses.
        val vm = ViewModelProvider(app.compose.activity)[FriendsViewModel::class.java]
        // Opening and closing in one UI-thread block closes the sheet before the profile request
        // can answer.
        app.compose.runOnIdle { vm.openPerson(eli.id); vm.closePerson() }
        letAnswersLand()
        // Once the pending answers have landed, the late result must not reopen the sheet.
        assertNull(vm.state.value.person)
        app.compose.onNodeWithText("Block Eli").assertDoesNotExist()
    }

    @Test
    fun messageAFriendOpensTheChat(): Unit = with(app.compose) {
        openFriends()
        scrollToKey("friend-${bo.id}")
        rowButton("Bo", "Message").performClick()
        // Clicking Message fills the chat view model's conversation id instead of changing this
        // screen.
        val chat = ViewModelProvider(activity)[ChatViewModel::class.java]
        // Nothing on the screen changes, so the main looper is run by hand while waiting for the answer.
        waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); chat.state.value.conversationId != null }
        // The backend holds exactly one conversation, and the chat state must point at it.
        assertEquals(app.backend.conversations.keys.single(), chat.state.value.conversationId)
    }
}
