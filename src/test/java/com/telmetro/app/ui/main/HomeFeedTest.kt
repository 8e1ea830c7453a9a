/*
 * Seeds a feed with text and photo posts, a channel, a second person, a host and a friend request,
 * then checks that Home loads each section and refreshes from its button and from a pull. scrollTo
 * takes tags built from ids, such as "post-<id>", so setup keeps the ids it needs.
 * HomeMorePostsTest posts 25 times and checks that the first post is reached after scrolling to
 * the "posts-more" tag.
 */
package com.telmetro.app.ui.main

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Home feed as Ana opens the app, with Bo's posts and channel, Cy, and the host Rina on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private lateinit var bo: Person
    private lateinit var rina: Person
    /**
     * Kept to build the "post-$hello" tag.
     */
    private var hello = 0L

    @get:Rule val app = AppRule {
        bo = person("Bo")
        hello = (bo.repository.postText("Hello from Bo", "plain", null) as ApiResult.Ok).value.post.id
        bo.repository.uploadPost(photo(), "image/jpeg", "photo", null, "Bo at the beach")
        bo.repository.createChannel("Bo News", null, null, null, null, null, null, null)
        person("Cy")
        rina = host("Rina", "01700000001")
        // The request to the user is what the Notifications badge counts as "1".
        bo.repository.sendFriendRequest(me("Ana"))
    }

    @Test
    fun feedLoadsItsSectionsAndRefreshes() = with(app) {
        waitForText("Hi, Ana")
        // Matches the one node that has both the description and the text "1".
        compose.onNode(hasContentDescription("Notifications") and hasText("1")).assertExists()
        scrollTo("stories")
        waitForText("Bo")
        scrollTo("host-${rina.id}")
        waitForText("Rina", substring = true)
        scrollTo("people-you-may-know")
        waitForText("Cy")
        scrollTo("suggested-channels")
        waitForText("Bo News")
        waitForText("Bo at the beach")
        scrollTo("post-$hello")
        waitForText("Hello from Bo")

        // Posted after the feed has loaded, so only a refresh can bring it onto the screen.
        val fresh = runBlocking { (bo.repository.postText("Fresh from Bo", "plain", null) as ApiResult.Ok).value.post.id }
        scrollTo("header")
        compose.onNodeWithContentDescription("Refresh").performClick()
        scrollTo("post-$fresh")
        waitForText("Fresh from Bo")

        // Pulled down at the top, the feed refreshes too.
        val pulled = runBlocking { (bo.repository.postText("Pulled from Bo", "plain", null) as ApiResult.Ok).value.post.id }
        scrollTo("header")
        // Swiping down with the feed at its top starts the pull-to-refresh.
        feed().performTouchInput { swipeDown() }
        // Within seconds: the app's own refresh, every 20 s, would bring it too, but later.
        scrollTo("post-$pulled", timeoutMillis = 5_000)
        waitForText("Pulled from Bo")
    }
}

/** Bo has posted more than a page of posts. */
@RunWith(RobolectricTestRunner::class)
class HomeMorePostsTest {
    private var first = 0L

    @get:Rule val app = AppRule {
        val bo = person("Bo")
        first = (bo.repository.postText("Post 1", "plain", null) as ApiResult.Ok).value.post.id
        // Post 1 comes first and 24 more follow, 25 in all; the test reaches Post 1 only after
        // scrolling to "posts-more".
        for (i in 2..25) bo.repository.postText("Post $i", "plain", null)
        me("Ana")
    }

    @Test
    fun loadMorePosts() = with(app) {
        scrollTo("posts-more")
        scrollTo("post-$first")
        waitForText("Post 1")
    }
}
