package com.telmetro.app.ui.chat

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.telmetro.app.AppRule
import com.telmetro.app.OtherPerson
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.data.api.ReadRequest
import com.telmetro.app.data.api.SendTextRequest
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ana, signed in, chats with Bo, a match made through the stand-in, who writes back through it. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var bo: OtherPerson
    private var conversation = 0L
    private var ana = 0L

    @get:Rule val app = AppRule {
        ana = (register("Ana") as ApiResult.Ok).value.user.id
        bo = OtherPerson(backend, "Bo")
        bo.api.like(ana)
        container.repository.like(bo.id)
        conversation = (container.repository.conversations() as ApiResult.Ok).value.conversations.single().id
    }

    private fun boSays(text: String): MessageDto =
        runBlocking { bo.api.sendText(conversation, SendTextRequest(UUID.randomUUID().toString(), "text", text, null)).message }

    /** What Bo's copy of the thread holds, newest last. */
    private fun boSees() = runBlocking { bo.api.thread(conversation, null, null, null) }

    /** One poll of the open thread. */
    private fun poll() = app.compose.mainClock.advanceTimeBy(3_000)

    private fun openThread() = with(app.compose) {
        onNodeWithText("Chats").performClick()
        app.waitForText("Bo")
        onNodeWithText("Bo").performClick()
        app.waitForText("Message")
    }

    private fun longPress(text: String) = app.compose.onNodeWithText(text).performTouchInput { longClick() }

    @Test
    fun listConversations() {
        boSays("Hi Ana")
        app.compose.onNodeWithText("Chats").performClick()
        app.waitForText("Hi Ana")
        app.compose.onNodeWithText("Bo").assertExists()
        app.compose.onNodeWithText("1").assertExists()
    }

    @Test
    fun loadOlderMessages() {
        repeat(32) { boSays("Line $it") }
        openThread()
        app.waitForText("Line 31")
        app.compose.onNodeWithText("Line 1").assertDoesNotExist()
        app.compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        app.compose.onNodeWithText("Load earlier messages").performClick()
        app.waitForText("Line 1")
    }

    @Test
    fun reactToAndDeleteAMessage() = with(app.compose) {
        boSays("Good news!")
        openThread()
        longPress("Good news!")
        onNodeWithText("❤️").performClick()
        app.waitForText("❤️ 1")
        onNode(hasSetTextAction()).performTextInput("Oops")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Sent")
        longPress("Oops")
        onNodeWithText("Delete").performClick()
        app.waitForText("Message deleted")
        assertEquals(true, boSees().messages.last().deleted)
    }

    @Test
    fun readMarks() = with(app.compose) {
        openThread()
        onNode(hasSetTextAction()).performTextInput("Hi Bo")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Sent")
        val mine = boSees().messages.last()
        poll()
        app.waitForText("Delivered")
        runBlocking { bo.api.markRead(conversation, ReadRequest(mine.id)) }
        poll()
        app.waitForText("Seen")
    }

    @Test
    fun typingMark() {
        openThread()
        runBlocking { bo.api.typing(conversation) }
        poll()
        app.waitForText("typing…")
    }

    @Test
    fun newMessagesArriveByPolling() {
        openThread()
        boSays("Are you there?")
        poll()
        app.waitForText("Are you there?")
    }

    @Test
    fun viewTheirProfile() = with(app.compose) {
        openThread()
        onNodeWithText("Bo").performClick()
        app.waitForText("Close")
        onNodeWithText("Close").performClick()
        onNodeWithText("Close").assertDoesNotExist()
    }
}
