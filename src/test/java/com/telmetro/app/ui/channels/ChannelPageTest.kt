/*
 * Tests channel pages against the test backend. MyChannelPageTest gives Ana a Cooking channel of
 * 21 text posts and opens it from Account and Channels. Its tests edit the channel, page its
 * posts, react to, delete and share posts, and add new ones; one test drives ChannelViewModel
 * directly. OthersChannelTest has Bo create Bo TV before Ana is set up, so Ana finds it on Home to
 * follow it and watch its live stream. Results are checked both on screen and in the backend's
 * maps.
 */
package com.telmetro.app.ui.channels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.call.runUntil
import com.telmetro.app.ui.main.Person
import com.telmetro.app.ui.main.letAnswersLand
import com.telmetro.app.ui.main.me
import com.telmetro.app.ui.main.person
import com.telmetro.app.ui.main.photo
import com.telmetro.app.ui.main.scrollTo
import com.telmetro.app.ui.live.waitWithTimers
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ana's channel, opened from My channels, with 21 posts (a page is 20). */
@RunWith(RobolectricTestRunner::class)
class MyChannelPageTest {
    private var cooking = 0L
    /**
     * Post ids in creation order, Recipe 0 first, while the page shows them newest first.
     */
    private val posts = mutableListOf<Long>()
    private var ana = 0L

    @get:Rule val app = AppRule {
        ana = me("Ana")
        cooking = (container.repository.createChannel("Cooking", null, null, null, null, null, null, null) as ApiResult.Ok).value.channel.id
        // 21 posts make one full page of 20 and one more.
        repeat(21) { posts += (container.repository.postText("Recipe $it", "plain", cooking) as ApiResult.Ok).value.post.id }
    }

    private fun openCooking() = with(app) {
        compose.onNodeWithText("Account").performClick()
        waitForText("Channels")
        compose.onNodeWithText("Channels").performScrollTo().performClick()
        waitForText("Cooking")
        compose.onNodeWithText("Cooking").performClick()
        // Recipe 20, the newest post, is on the first page, so its text marks that page as loaded.
        waitForText("Recipe 20")
    }

    @Test
    fun editsIt() = with(app) {
        openCooking()
        compose.onNodeWithText("Edit").performClick()
        // The name field is found by its current text together with its text-setting action, so
        // the channel title elsewhere on screen is not matched.
        compose.onNode(hasText("Cooking") and hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("Channel name").performTextInput("Cooking Club")
        compose.onNodeWithText("Description").performTextInput("Easy recipes")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(30_000) { compose.waitForIdle(); backend.channels.getValue(cooking).name == "Cooking Club" } // the form shows the typed text before the save
        waitForText("Easy recipes")
    }

    @Test
    fun pagesItsPosts() = with(app) {
        openCooking()
        // The last page loads as the grid reaches its end.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("more")
        // Grid items are keyed by post id, so this scroll keeps failing until the id of Recipe 0,
        // posts.first(), has loaded.
        compose.waitUntil(30_000) { runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToKey(posts.first()) }.isSuccess }
        waitForText("Recipe 0")
    }

    @Test
    fun theEndReachedTwiceWhileAPageLoadsAddsItOnce() {
        val vm = ChannelViewModel(app.container.repository)
        vm.open(cooking)
        // A known next page means the first page has arrived.
        runUntil { vm.state.value.postsNextPage != null }
        vm.loadMorePosts()
        // The second call comes while the first load of the next page is still running, and it
        // must not add that page again.
        vm.loadMorePosts()
        runUntil { vm.state.value.postsNextPage == null }
        // Lets any late answer arrive, so a duplicate append would show in the list.
        letAnswersLand()
        // The 21 ids newest first, each exactly once: posts reversed.
        assertEquals(posts.reversed(), vm.state.value.posts.map { it.id })
    }

    @Test
    fun likesReactsAndDeletesAPost() = with(app) {
        openCooking()
        // The first Like button belongs to the newest post, Recipe 20.
        compose.onAllNodesWithText(" Like", substring = true).onFirst().performClick()
        waitForText("👍 1")
        // A long press on the liked button opens the reactions, and picking 😂 replaces the like.
        compose.onNodeWithText("Liked", substring = true).performTouchInput { longClick() }
        compose.onNodeWithText("😂").performClick()
        waitForText("😂 1")
        // The backend keeps each user's reaction keyed by user id.
        assertEquals("😂", backend.posts.getValue(posts.last()).likes[ana])
        compose.onAllNodesWithContentDescription("Post options").onFirst().performClick()
        compose.onNodeWithText("Delete post").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Recipe 20").fetchSemanticsNodes().isEmpty() }
        // Deleting marks the post as deleted on the backend.
        assertTrue(backend.posts.getValue(posts.last()).deleted)
    }

    @Test
    fun postsTextAndAPhotoAsTheChannel() = with(app) {
        openCooking()
        compose.onNodeWithText("Post as Cooking").performClick()
        compose.onNode(hasText("What's on your mind?") and hasSetTextAction()).performTextInput("Pasta night")
        compose.onNodeWithText("Post").performClick()
        waitForText("Pasta night")
        compose.onNodeWithContentDescription("Post a photo").performClick()
        val activity = shadowOf(compose.activity)
        val asked = activity.nextStartedActivityForResult
        activity.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
        waitForText("Photo attached")
        compose.onNodeWithText("Post").performClick()
        // The upload's answer comes back through the main looper's timers.
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); backend.posts.values.any { it.mediaUrl != null } }
        // Posts outside the seeded list are the two sent here, text then photo, both under the
        // channel.
        val sent = backend.posts.values.filter { it.id !in posts }
        assertEquals(listOf(cooking, cooking), sent.map { it.channelId })
        assertEquals("Pasta night", sent.first().caption)
        assertNotNull(sent.last().mediaUrl)
    }

    @Test
    fun sharesAPost() = with(app) {
        openCooking()
        compose.onAllNodesWithContentDescription("Share").onFirst().performClick()
        // Share starts a chooser from the application context, and the chooser's inner intent
        // carries the post text.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("Recipe 20", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}

/** Bo's channel, which Ana finds among the channels to follow on Home. */
@RunWith(RobolectricTestRunner::class)
class OthersChannelTest {
    private lateinit var bo: Person
    private var boTv = 0L
    private var ana = 0L

    @get:Rule val app = AppRule {
        bo = person("Bo")
        // Bo creates the channel with his own repository before me sets up Ana.
        boTv = (bo.repository.createChannel("Bo TV", null, null, null, null, null, null, null) as ApiResult.Ok).value.channel.id
        ana = me("Ana")
    }

    private fun openBoTv() = with(app) {
        // Brings the suggested-channels section of Home into view.
        scrollTo("suggested-channels")
        waitForText("Bo TV")
        compose.onNodeWithText("Bo TV").performClick()
        waitForText("0 followers")
    }

    /**
     * Bo starts a live stream on Bo TV, and its id comes back for checks on the backend.
     */
    private fun goLive() = runBlocking { (bo.repository.startLive("Bo cooks", boTv) as ApiResult.Ok).value.stream.id }

    @Test
    fun followsAndUnfollows() = with(app) {
        openBoTv()
        compose.onNodeWithText("Follow").performClick()
        waitForText("1 followers")
        // Ana's user id is among the channel's followers on the backend.
        assertTrue(ana in backend.channels.getValue(boTv).followers)
        compose.onNodeWithText("Following").performClick()
        waitForText("0 followers")
    }

    @Test
    fun watchesItsLiveAndComments() = with(app) {
        val stream = goLive()
        openBoTv()
        compose.onNodeWithText("Watch").performClick()
        // 1 watching counts Ana, the only viewer.
        waitWithTimers("Bo cooks · 1 watching")
        compose.onNodeWithText("Comment").performTextInput("Hi Bo")
        compose.onNodeWithContentDescription("Send").performClick()
        waitWithTimers("Hi Bo")
        assertEquals("Hi Bo", backend.streams.getValue(stream).comments.single().body)
    }

    @Test
    fun theServerEndingTheStreamEndsMyScreen() = with(app) {
        val stream = goLive()
        openBoTv()
        compose.onNodeWithText("Watch").performClick()
        waitWithTimers("1 watching", substring = true)
        // Bo ends the stream from his side, and Ana's viewer must close with the ended message.
        runBlocking { bo.repository.endLive(stream) }
        waitWithTimers("This live stream has ended.")
    }
}
