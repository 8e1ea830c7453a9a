/*
 * Exercises what a user does with a feed post and with the post composer. HomePostTest seeds one
 * post by Bo and keeps its id and the id from me("Ana"). openPost scrolls to the post, and each
 * test does one thing to it, then checks the backend or the intent that was started.
 * HomeComposeTest creates a channel and a post through the app's repository, then checks styled,
 * empty and video posts from the composer and deleting that post.
 */
package com.telmetro.app.ui.main

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ana's feed holds one post, Bo's; what she does with it. */
@RunWith(RobolectricTestRunner::class)
class HomePostTest {
    private lateinit var bo: Person
    private var hello = 0L
    private var ana = 0L

    @get:Rule val app = AppRule {
        bo = person("Bo")
        hello = (bo.repository.postText("Hello from Bo", "plain", null) as ApiResult.Ok).value.post.id
        ana = me("Ana")
    }

    private fun openPost() = with(app) {
        scrollTo("post-$hello")
        waitForText("Hello from Bo")
    }

    @Test
    fun likeThenReact() = with(app) {
        openPost()
        // The first tap likes the post (👍 1). The label then contains "Liked", and a long press on
        // it opens the reactions, where 😂 replaces the like.
        compose.onNodeWithText("Like", substring = true).performClick()
        waitForText("👍 1")
        compose.onNodeWithText("Liked", substring = true).performTouchInput { longClick() }
        compose.onNodeWithText("😂").performClick()
        waitForText("😂 1")
        // Likes are kept per user id with the chosen reaction, so one user has one entry.
        assertEquals("😂", backend.posts.getValue(hello).likes[ana])
    }

    @Test
    fun comment() = with(app) {
        openPost()
        compose.onNodeWithContentDescription("Comment").performClick()
        waitForText("No comments yet. Be the first.")
        compose.onNodeWithText("Write a comment").performTextInput("Nice one")
        compose.onNodeWithContentDescription("Send comment").performClick()
        waitForText("Nice one")
        // The counter reads "1 comments" for a single comment.
        waitForText("1 comments")
        assertEquals("Nice one", backend.posts.getValue(hello).comments.single().body)
    }

    @Test
    fun repost() = with(app) {
        openPost()
        compose.onNodeWithContentDescription("Repost").performClick()
        waitForText("Shared to your timeline.")
        // A repost is a new post by the user whose sharedId points at the original post.
        assertTrue(backend.posts.values.any { it.userId == ana && it.sharedId == hello })
    }

    @Test
    fun shareOutsideTheApp() = with(app) {
        openPost()
        compose.onNodeWithContentDescription("Share").performClick()
        // Sharing starts a chooser, which wraps the actual send intent in EXTRA_INTENT.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the post's text.
        assertEquals("Hello from Bo", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun viewIsCounted() = with(app) {
        openPost()
        // Scrolling the post into view is enough for the backend to add the user to its viewers.
        compose.waitUntil(30_000) { ana in backend.posts.getValue(hello).viewers }
    }

    @Test
    fun followTheAuthor() = with(app) {
        openPost()
        compose.onNodeWithText("Follow").performClick()
        waitForText("Following")
        // Following from the post adds the author's id to the user's following.
        assertTrue(bo.id in backend.users.getValue(ana).following)
    }
}

/** Ana writes posts: styled text as her channel, a video, an empty one; and deletes one of hers. */
@RunWith(RobolectricTestRunner::class)
class HomeComposeTest {
    private var mine = 0L

    @get:Rule val app = AppRule {
        me("Ana")
        container.repository.createChannel("Ana Cooks", null, null, null, null, null, null, null)
        mine = (container.repository.postText("Mine to delete", "plain", null) as ApiResult.Ok).value.post.id
    }

    private fun openComposer() = with(app) {
        waitForText("What's on your mind?")
        compose.onNodeWithText("What's on your mind?").performClick()
        waitForText("Create post")
    }

    @Test
    fun styledTextPostAsMyChannel() = with(app) {
        openComposer()
        waitForText("Post as: Profile")
        // The composer starts out posting as the profile; this switches it to the channel.
        compose.onNodeWithText("Post as: Profile").performClick()
        compose.onNodeWithText("Ana Cooks").performClick()
        // The prompt text also appears on the opener, so the set-text action picks out the input
        // field.
        compose.onNode(hasText("What's on your mind?") and androidx.compose.ui.test.hasSetTextAction()).performTextInput("Soup tonight")
        // Choosing Sunset is saved as the textStyle "sunset".
        compose.onNodeWithText("Sunset").performClick()
        compose.onNodeWithText("Post").performClick()
        waitForText("Posted.")
        // The last of the backend's posts is taken as the new one.
        val post = backend.posts.values.last()
        assertEquals("Soup tonight" to "sunset", post.caption to post.textStyle)
        // The post is tied to the only channel.
        assertEquals(backend.channels.values.single().id, post.channelId)
    }

    @Test
    fun emptyPostIsRefused() = with(app) {
        openComposer()
        compose.onNodeWithText("Post").performClick()
        waitForText("Write something to post.")
    }

    @Test
    fun videoPost() = with(app) {
        waitForText("Hi, Ana")
        compose.onNodeWithContentDescription("Post a video").performClick()
        val activity = shadowOf(compose.activity)
        // The picker is started for a result, and the test answers it with RESULT_OK and a file
        // URI for a 128-byte temporary .mp4.
        val request = activity.nextStartedActivityForResult
        val video = java.io.File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(128)) }
        activity.receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        waitForText("Video attached")
        compose.onNodeWithText("Post").performClick()
        waitForText("Posted.")
        // A post made from that file is saved with the media type "video".
        assertEquals("video", backend.posts.values.last().mediaType)
    }

    @Test
    fun deleteMyPost() = with(app) {
        scrollTo("post-$mine")
        compose.onNodeWithContentDescription("Post options").performClick()
        compose.onNodeWithText("Delete post").performClick()
        waitForText("Post deleted.")
        // getValue still finds the post, so deleting marks it deleted on the backend instead of
        // removing it.
        assertTrue(backend.posts.getValue(mine).deleted)
    }
}
