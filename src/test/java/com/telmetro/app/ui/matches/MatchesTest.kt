/*
 * Runs the matches screen in the full app through AppRule, whose setup registers the app's account
 * and two other people through OtherPerson. Bo and the app's account like each other, which yields
 * one match with a conversation, while Cy's like goes unanswered and stays a hidden liker. Tests
 * open the Matches tab and wait for texts; some also take MatchesViewModel or ChatViewModel from
 * the activity's ViewModelProvider, to act on it directly or read its state.
 */
package com.telmetro.app.ui.matches

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.telmetro.app.AppRule
import com.telmetro.app.OtherPerson
import com.telmetro.app.data.ApiResult
import com.telmetro.app.ui.chat.ChatViewModel
import com.telmetro.app.ui.main.letAnswersLand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ana and Bo like each other; Cy likes Ana. */
@RunWith(RobolectricTestRunner::class)
class MatchesTest {
    private var anaId = 0L
    private var boId = 0L
    private var conversation = 0L

    @get:Rule val app = AppRule {
        // Ana registers first because the others' likes need her id.
        anaId = (register("Ana") as ApiResult.Ok).value.user.id
        val bo = OtherPerson.signUp(backend, "Bo")
        bo.api.like(anaId)
        boId = bo.id
        // After both likes, Bo's match list must hold exactly one entry with a conversation id;
        // single() and !! throw otherwise.
        container.repository.like(bo.id)
        conversation = bo.api.matches().matches.single().conversationId!!
        OtherPerson.signUp(backend, "Cy").api.like(anaId)
    }

    private fun openMatches() = with(app.compose) {
        onNodeWithText("Matches").performClick()
        app.waitForText("Your Matches")
    }

    @Test
    fun matchesAndHiddenLikesWithTheUpgrade(): Unit = with(app.compose) {
        openMatches()
        // Bo's like has turned into a match, so of the two likers only Cy is counted.
        app.waitForText("1 person likes you")
        onNode(hasScrollAction()).performScrollToNode(hasText("Bo, ", substring = true))
        // Without the upgrade the liker's name stays hidden.
        onNodeWithText("Cy").assertDoesNotExist()
        onNodeWithText("Upgrade to Premium").assertExists()
    }

    @Test
    fun membersSeeWhoLikesThemAndLikeBack(): Unit = with(app.compose) {
        runBlocking {
            // The coins are credited before subscribe so the account holds a balance when it
            // subscribes to "gold".
            app.backend.credit(anaId, 999)
            app.container.repository.subscribe("gold")
        }
        openMatches()
        app.waitForText("Cy")
        onNodeWithText("Upgrade to Premium").assertDoesNotExist()
        onNodeWithText("Cy").performClick()
        app.waitForText("Cy, ", substring = true)
        // Liking Cy back makes a match, after which no unanswered likes remain.
        onNodeWithContentDescription("Like").performClick()
        app.waitForText("It's a match! \uD83D\uDC9E")
        app.waitForText("No new likes yet")
    }

    @Test
    fun aMatchOpensItsChat(): Unit = with(app.compose) {
        openMatches()
        onNode(hasScrollAction()).performScrollToNode(hasText("Bo, ", substring = true))
        onNodeWithText("Bo, ", substring = true).performClick()
        // Reads the ChatViewModel scoped to the activity; the test expects the chat opened by the
        // tap to set its conversation id.
        val chat = ViewModelProvider(activity)[ChatViewModel::class.java]
        waitUntil(30_000) { chat.state.value.conversationId != null }
        assertEquals(conversation, chat.state.value.conversationId)
    }

    @Test
    fun aSheetClosedWhileItLoadsStaysClosed(): Unit = with(app.compose) {
        openMatches()
        val vm = ViewModelProvider(activity)[MatchesViewModel::class.java]
        // Both calls run in one idle block, so the close lands before the load's answer can.
        runOnIdle { vm.openPerson(boId); vm.closePerson() }
        letAnswersLand()
        assertNull(vm.state.value.person)
        // The sheet's own action must be gone from the screen too, not only from the state.
        onNodeWithText("Unmatch").assertDoesNotExist()
    }

    /** The sheet of a match (the matches screen opens it for a match without a conversation) unmatches. */
    @Test
    fun unmatchFromTheSheetDropsTheMatch(): Unit = with(app.compose) {
        openMatches()
        val vm = ViewModelProvider(activity)[MatchesViewModel::class.java]
        runOnIdle { vm.openPerson(boId) }
        app.waitForText("Unmatch")
        // The first Unmatch is on the sheet; the one inside the dialog confirms.
        onNodeWithText("Unmatch").performClick()
        onNode(hasText("Unmatch") and hasAnyAncestor(isDialog())).performClick()
        app.waitForText("You unmatched Bo.")
        // waitForIdle on every poll lets pending recompositions and state updates run before
        // matches is read.
        waitUntil(30_000) { waitForIdle(); vm.state.value.matches.isEmpty() }
    }
}
