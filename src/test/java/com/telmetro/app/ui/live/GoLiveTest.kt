/*
 * Drives the go-live flow through the Compose UI under Robolectric and checks both what the screen
 * shows and what the backend holds afterwards. waitWithTimers advances the main looper while it
 * waits, so that the live screen's delayed polls run. In GoLiveTest the rule's setup keeps a
 * second repository as the viewer and creates a channel through the app's own repository. goLive
 * then opens the screen, fills it in and waits until the broadcast shows; each test reads the
 * resulting stream back through the viewer with myStream. WatchFromHomeTest starts a stream before
 * registering and opens it from Home.
 */
package com.telmetro.app.ui.live

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.ui.main.person
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Waits for [text], running the main looper's timers (the live loops poll every few seconds). */
fun AppRule.waitWithTimers(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
    // Each check advances the paused main looper's clock by 500 ms, so delayed poll tasks actually
    // fire; without it the 30 s waitUntil budget would pass in real time while the scheduled polls
    // never ran.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    // The wait ends as soon as at least one node carries the text; substring lets callers match
    // part of a longer label.
    compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}

/** Going live from the Account menu, as myself or a channel, and what the live room does. */
@RunWith(RobolectricTestRunner::class)
class GoLiveTest {
    /**
     * Set only inside the rule's setup block, so it can be used only once the rule has run; it
     * reads and acts on the stream from outside the broadcaster's UI.
     */
    private lateinit var viewer: AppRepository
    @get:Rule val app = AppRule {
        viewer = person("Bo").repository
        register("Ana")
        // Created through the app's repository before the screen opens, so goLive can find this
        // channel by name when asChannel is given.
        container.repository.createChannel("Ana TV", null, null, null, null, null, null, null)
    }

    /**
     * With asChannel null the default choice is kept; otherwise it waits for the channel name to
     * appear and then taps it. It returns only once the header reads "LIVE · 0 watching", so
     * callers can rely on the stream existing.
     */
    private fun goLive(asChannel: String? = null) = with(app.compose) {
        // Camera and microphone are granted up front, so Start live does not stop at a permission
        // request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        app.openAccountEntry("Go live")
        onNodeWithText("Title").performTextInput("Cooking tonight")
        if (asChannel != null) { app.waitForText(asChannel); onNodeWithText(asChannel).performClick() }
        onNodeWithText("Start live").performClick()
        app.waitWithTimers("LIVE · 0 watching")
    }

    /**
     * Expects exactly one live stream: single() throws on zero or several, and the cast fails on
     * any non-Ok result, so either case fails the test.
     */
    private fun myStream() = runBlocking { (viewer.liveNow() as ApiResult.Ok).value.streams.single() }

    @Test
    fun goesLiveAsAChannel() {
        goLive(asChannel = "Ana TV")
        val stream = myStream()
        // The channel is nullable, so a stream started without the chosen channel would give null
        // and fail here.
        assertEquals("Ana TV", stream.channel?.name)
        assertEquals("Cooking tonight", stream.title)
    }

    @Test
    fun viewersAndCommentsShowAndICanComment(): Unit = with(app.compose) {
        goLive()
        runBlocking {
            // The viewer watches before commenting; the test then expects the count to read 1 and
            // the comment to show, both arriving by polling.
            viewer.watchLive(myStream().id)
            viewer.commentOnLive(myStream().id, "Hi Ana")
        }
        app.waitWithTimers("Hi Ana")
        app.waitWithTimers("LIVE · 1 watching")
        onNodeWithText("Comment").performTextInput("Welcome Bo")
        onNodeWithContentDescription("Send").performClick()
        app.waitWithTimers("Welcome Bo")
        val comments = runBlocking { (viewer.liveComments(myStream().id, 0) as ApiResult.Ok).value.comments }
        // Both comments come back in send order: the viewer's first, then the one typed on the
        // broadcaster's screen.
        assertEquals(listOf("Hi Ana", "Welcome Bo"), comments.map { it.body })
    }

    @Test
    fun mutesAndSwitchesCamera(): Unit = with(app.compose) {
        goLive()
        onNodeWithContentDescription("Mute").performClick()
        // Checked without waiting, so the Mute to Unmute switch must take effect on the screen at
        // once.
        onNodeWithContentDescription("Unmute").assertExists()
        onNodeWithContentDescription("Switch camera").performClick()
        onNodeWithText("LIVE · 0 watching").assertExists()
    }

    @Test
    fun endsWithASummaryAndPostsIt(): Unit = with(app.compose) {
        goLive()
        // The id is read while the stream is still live, because after ending the test looks the
        // stream up on the backend by this id.
        val id = myStream().id
        onNodeWithText("End live").performClick()
        app.waitWithTimers("Your live stream ended")
        onNodeWithText("Peak viewers: 0").assertExists()
        // Ending the stream clears its publishSession on the backend.
        assertNull(app.backend.streams.getValue(id).publishSession)
        onNodeWithText("Caption").performTextInput("What a night")
        onNodeWithText("Post live").performClick()
        app.waitWithTimers("Posted to your feed")
        val post = runBlocking { (app.container.repository.posts(1) as ApiResult.Ok).value.posts.first() }
        assertEquals("What a night", post.caption)
    }
}

/** Someone's live stream shows on Home; tapping it opens the viewer. */
@RunWith(RobolectricTestRunner::class)
class WatchFromHomeTest {
    @get:Rule val app = AppRule {
        // The stream already exists before register, so Home has it to list from its first load.
        person("Bo").repository.startLive("Bo at home", null)
        register("Ana")
    }

    @Test
    fun homeListsTheLiveAndOpensIt() = with(app) {
        waitForText("Bo at home")
        compose.onNodeWithText("Bo at home").performClick()
        waitWithTimers("Bo at home · 1 watching")
    }
}
