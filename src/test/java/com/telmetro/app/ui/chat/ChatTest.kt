/*
 * Exercises the chat screens under Robolectric. Before each test the rule registers Ana, signs Bo
 * up on the test backend and has each like the other, leaving exactly one conversation, whose id
 * the tests keep. Bo acts only through his own API client, so his messages, blocks, typing and
 * read marks reach Ana's screen only when the open thread polls. The tests trigger that poll by
 * advancing the Compose main clock. Results are checked on screen and in Bo's copy of the thread,
 * where the last message is the one Ana just sent. Pickers, permissions, location and content URIs
 * are faked through Robolectric shadows.
 */
package com.telmetro.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.platform.app.InstrumentationRegistry
import com.telmetro.app.AppRule
import com.telmetro.app.MainActivity
import com.telmetro.app.OtherPerson
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.data.api.ReadRequest
import com.telmetro.app.data.api.SendTextRequest
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor

/** Ana, signed in, chats with Bo, a match made through the stand-in, who writes back through it. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Assigned in the rule's setup block, so it can only be read once a test is running.
     */
    private lateinit var bo: OtherPerson
    /**
     * Filled in by the setup; it stays 0 until then.
     */
    private var conversation = 0L
    private var ana = 0L

    @get:Rule val app = AppRule {
        ana = (register("Ana") as ApiResult.Ok).value.user.id
        bo = OtherPerson.signUp(backend, "Bo")
        bo.api.like(ana)
        // With the like going both ways the backend holds one conversation, and single() on the
        // next line throws if there is none or more than one.
        container.repository.like(bo.id)
        conversation = (container.repository.conversations() as ApiResult.Ok).value.conversations.single().id
    }

    /**
     * Each call sends under a fresh random UUID, so the same text sent twice gives two messages.
     * The created message is returned so that tests can compare its id.
     */
    private fun boSays(text: String): MessageDto =
        runBlocking { bo.api.sendText(conversation, SendTextRequest(UUID.randomUUID().toString(), "text", text, null)).message }

    /** What Bo's copy of the thread holds, newest last. */
    private fun boSees() = runBlocking { bo.api.thread(conversation, null, null, null) }

    /** One poll of the open thread. */
    private fun poll() = app.compose.mainClock.advanceTimeBy(3_000)

    /**
     * Waits for Bo in the chat list and then for the text "Message" in the thread, so later steps
     * act on a loaded thread.
     */
    private fun openThread() = with(app.compose) {
        onNodeWithText("Chats").performClick()
        app.waitForText("Bo")
        onNodeWithText("Bo").performClick()
        app.waitForText("Message")
        // The menu opens once the thread has loaded.
        waitUntil(30_000) { onAllNodes(hasContentDescription("More") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Opens the attach menu and picks an entry by its label. For Photo and Document this launches
     * a picker, which pick() must answer next.
     */
    private fun attach(choice: String) = with(app.compose) {
        onNodeWithContentDescription("Attach").performClick()
        onNodeWithText(choice).performClick()
    }

    /** Answers the picker the app opened with [uri], as a person picking it would. */
    private fun pick(uri: Uri) {
        val activity = shadowOf(app.compose.activity)
        // Only the most recent started-for-result request is answered, so pick() has to follow the
        // attach() call that launched it.
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun longPress(text: String) {
        // Waits first, because the bubble may not be drawn yet. The long press opens the
        // per-message actions used by the tests: Reply, the reactions and Delete.
        app.waitForText(text)
        app.compose.onNodeWithText(text).performTouchInput { longClick() }
    }

    @Test
    fun listConversations() {
        boSays("Hi Ana")
        app.compose.onNodeWithText("Chats").performClick()
        app.waitForText("Hi Ana")
        app.compose.onNodeWithText("Bo").assertExists()
        // After one message from Bo, the list is expected to show the count 1 next to him.
        app.compose.onNodeWithText("1").assertExists()
    }

    @Test
    fun newMessagesArriveByPolling() {
        openThread()
        // Sent after the thread is open, so the message can only appear through the poll that
        // follows.
        boSays("Are you there?")
        poll()
        app.waitForText("Are you there?")
    }

    @Test
    fun loadOlderMessages() {
        repeat(32) { boSays("Line $it") }
        openThread()
        app.waitForText("Line 31")
        app.compose.onNodeWithText("Line 1").assertDoesNotExist()
        // Index 0 is where the "Load earlier messages" item is expected, so the list is scrolled
        // there before clicking it.
        app.compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        app.compose.onNodeWithText("Load earlier messages").performClick()
        app.waitForText("Line 1")
    }

    @Test
    fun sendTextWithAReply() = with(app.compose) {
        // Kept so that the reply's replyTo id can be compared with this message's id.
        val question = boSays("Coffee tomorrow?")
        openThread()
        longPress("Coffee tomorrow?")
        onNodeWithText("Reply").performClick()
        onNode(hasSetTextAction()).performTextInput("Yes, at ten")
        onNodeWithContentDescription("Send").performClick()
        // The quoted text of the replied-to message, with the "Them: " prefix, marks the sent
        // reply on screen.
        app.waitForText("Them: Coffee tomorrow?")
        val sent = boSees().messages.last()
        assertEquals("Yes, at ten" to question.id, sent.body to sent.replyTo?.id)
    }

    @Test
    fun sendAPhoto() {
        val photo = File(app.compose.activity.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openThread()
        attach("Photo")
        pick(Uri.fromFile(photo))
        app.waitForText("Sent")
        app.compose.onNodeWithContentDescription("Photo").assertExists()
        assertEquals("image", boSees().messages.last().type)
    }

    @Test
    fun sendADocumentUpToTwentyMegabytes() {
        val resolver = shadowOf(app.compose.activity.contentResolver)
        // 21L shl 20 is 21 × 1,048,576 = 22,020,096 bytes, one megabyte over the 20 MB limit.
        // setLength sizes the file without writing the bytes.
        val big = File(app.compose.activity.cacheDir, "big.bin").also { RandomAccessFile(it, "rw").use { f -> f.setLength(21L shl 20) } }
        val notes = Uri.parse("content://docs/notes")
        resolver.registerInputStreamSupplier(notes) { "Meeting notes".byteInputStream() }
        // The cursor reports "notes.txt" for every column and always claims a first row, so the
        // app reads that as the document's name.
        resolver.setCursor(notes, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "notes.txt"
            override fun close() = Unit
        })
        openThread()
        attach("Document")
        pick(Uri.fromFile(big))
        // The oversized file is refused before sending, and the same attach path then succeeds
        // with the small document.
        app.waitForText("That file is too large (max 20 MB).")
        attach("Document")
        pick(notes)
        app.waitForText("Sent")
        app.compose.onNodeWithText("notes.txt").assertExists()
        assertEquals("notes.txt", boSees().messages.last().attachment?.name)
    }

    @Test
    fun sendMyLocation() {
        val context = app.compose.activity
        // With the permission already granted and a last known GPS fix set, attaching Location
        // sends at once without any prompt.
        shadowOf(context.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.8103; longitude = 90.4125; time = System.currentTimeMillis() },
        )
        openThread()
        attach("Location")
        app.waitForText("Sent")
        // The coordinates are shown with five decimals, so 23.8103 appears as 23.81030.
        app.compose.onNodeWithText("23.81030, 90.41250").assertExists()
        assertEquals(23.8103, boSees().messages.last().location?.latitude)
    }

    @Test
    fun sendAVoiceNote() = with(app.compose) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openThread()
        onNodeWithContentDescription("Record voice note").performClick()
        app.waitForText("Recording…")
        // Advancing the clock two seconds gives the recording a length before it is sent.
        mainClock.advanceTimeBy(2_000)
        onNodeWithContentDescription("Send voice note").performClick()
        app.waitForText("Sent")
        onNodeWithText("Voice message", substring = true).assertExists()
        assertEquals("voice", boSees().messages.last().type)
    }

    @Test
    fun retryAndDiscardAFailedSend() = with(app.compose) {
        openThread()
        // Bo blocks Ana after the thread has loaded, so the next send fails on the server.
        runBlocking { bo.api.block(ana) }
        onNode(hasSetTextAction()).performTextInput("Hello?")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Retry")
        // The failed bubble's error, and the composer locked with the same reason.
        onAllNodesWithText("You can't message this person.").assertCountEquals(2)
        // Unblocking before Retry lets the same pending message go through.
        runBlocking { bo.api.unblock(ana) }
        onNodeWithText("Retry").performClick()
        app.waitForText("Sent")
        assertEquals("Hello?", boSees().messages.last().body)
        // The composer stays locked after the failure. A poll is needed before its "Message" text
        // shows again.
        poll()
        app.waitForText("Message")
        runBlocking { bo.api.block(ana) }
        onNode(hasSetTextAction()).performTextInput("Still there?")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Discard")
        onNodeWithText("Discard").performClick()
        // Discard removes the failed bubble from the thread instead of leaving it with its error.
        onNodeWithText("Still there?").assertDoesNotExist()
    }

    @Test
    fun typingMark() {
        openThread()
        // The typing signal only reaches Ana through the next poll.
        runBlocking { bo.api.typing(conversation) }
        poll()
        app.waitForText("typing…")
    }

    @Test
    fun reactToAndDeleteAMessage() = with(app.compose) {
        boSays("Good news!")
        openThread()
        longPress("Good news!")
        onNodeWithText("❤️").performClick()
        // The heart is shown with its count of 1 under the message.
        app.waitForText("❤️ 1")
        onNode(hasSetTextAction()).performTextInput("Oops")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Sent")
        longPress("Oops")
        onNodeWithText("Delete").performClick()
        app.waitForText("Message deleted")
        // Bo's copy still holds the message, flagged as deleted, rather than losing it.
        assertEquals(true, boSees().messages.last().deleted)
    }

    @Test
    fun readMarks() = with(app.compose) {
        openThread()
        onNode(hasSetTextAction()).performTextInput("Hi Bo")
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Sent")
        // Ana's message as Bo's side sees it; its id is what Bo marks as read.
        val mine = boSees().messages.last()
        poll()
        // One poll is needed for the status to change to Delivered, and another after markRead for
        // Seen.
        app.waitForText("Delivered")
        runBlocking { bo.api.markRead(conversation, ReadRequest(mine.id)) }
        poll()
        app.waitForText("Seen")
    }

    @Test
    fun reportThenBlock() = with(app.compose) {
        openThread()
        onNodeWithContentDescription("More").performClick()
        onNodeWithText("Report").performClick()
        onNodeWithText("Spam").performClick()
        onNodeWithText("Send report").performClick()
        app.waitForText("Thank you. Our team will review this report.")
        // The backend records the reason in lower case together with the conversation it came
        // from.
        assertEquals(listOf("spam" to conversation), app.backend.reports.map { it.reason to it.conversationId })
        onNodeWithContentDescription("More").performClick()
        onNodeWithText("Block").performClick()
        // The second click hits the confirm button of the dialog that the first one opened, which
        // has the same label.
        onNodeWithText("Block").performClick()
        app.waitForText("You blocked this person.")
        // Once Ana has blocked Bo, the thread shows no text field at all.
        onNode(hasSetTextAction()).assertDoesNotExist()
    }

    @Test
    fun unmatch() = with(app.compose) {
        openThread()
        onNodeWithContentDescription("More").performClick()
        onNodeWithText("Unmatch").performClick()
        // As with Block, this second click confirms in the dialog.
        onNodeWithText("Unmatch").performClick()
        app.waitForText("Messages")
        // The backend's only match is marked ended rather than removed.
        assertEquals(true, app.backend.matches.values.single().ended)
    }

    @Test
    fun viewTheirProfile() = with(app.compose) {
        openThread()
        // Tapping the name in the open thread opens Bo's profile, which has a Close control.
        onNodeWithText("Bo").performClick()
        app.waitForText("Close")
        onNodeWithText("Close").performClick()
        onNodeWithText("Close").assertDoesNotExist()
    }

    @Test
    fun emojiPanel() = with(app.compose) {
        openThread()
        onNodeWithContentDescription("Emoji").performClick()
        onNodeWithText("\uD83D\uDE03").performClick()
        onNodeWithText("\uD83D\uDE0D").performClick()
        onNodeWithContentDescription("Delete").performClick()
        // Two emoji are added and Delete removes the last one, so only the first is sent.
        onNodeWithContentDescription("Send").performClick()
        app.waitForText("Sent")
        assertEquals("\uD83D\uDE03", boSees().messages.last().body)
    }

    @Test
    fun openAConversationFromTheNotification() {
        boSays("Ping")
        val activity = app.compose.activity
        val launched = activity.intent
        // Delivers a new intent to the running activity, as tapping a notification would. It
        // carries the open-conversation action and the conversation id as an extra.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
            activity,
            Intent(activity, MainActivity::class.java)
                .setAction("com.telmetro.app.OPEN_CONVERSATION")
                .putExtra("com.telmetro.app.CONVERSATION_ID", conversation),
        )
        app.waitForText("Ping")
        app.compose.onNodeWithText("Message").assertExists()
        // MainActivity keeps the newest intent; the test rule knows the activity by the one it launched.
        activity.intent = launched
    }
}
