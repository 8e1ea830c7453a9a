package com.telmetro.app.account

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.telmetro.app.AppRule
import com.telmetro.app.ui.main.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The inbox, with [comments] from Bo on Ana's post waiting in it. */
private fun inboxWith(comments: Int) = AppRule {
    // The post is made while Ana is signed in, so it is hers.
    val post = register("Ana").let { container.repository.postText("Hi", "plain", null).ok().post.id }
    register("Bo")
    // Bo's registration made him the signed-in account, so the comments come from Bo. The example
    // above is used for each text: "Nice 0", "Nice 1" and so on.
    repeat(comments) { container.repository.commentOnPost(post, "Nice $it") }
    // Signing back in as Ana makes the app show her notifications.
    container.repository.login("ana@example.com", "secret123")
}

@RunWith(RobolectricTestRunner::class)
class NotificationsPagingTest {
    @get:Rule val app = inboxWith(21)

    @Test
    fun theInboxLoadsMorePages() = with(app.compose) {
        app.openAccountEntry("Notifications")
        app.waitForText("Bo commented on your post.")
        onNode(hasScrollAction()).performScrollToNode(hasText("Load more"))
        onNodeWithText("Load more").performClick()
        // The test passes once no Load more node is left after the tap.
        waitUntil(30_000) { onAllNodes(hasText("Load more")).fetchSemanticsNodes().isEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationsReadTest {
    @get:Rule val app = inboxWith(1)

    @Test
    fun markAllReadClearsTheBadge() = with(app.compose) {
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        // waitForIdle runs the main looper, where the view models' calls come back.
        fun badge() = waitForIdle().let { home.state.value.unreadNotifications }
        // Starts at one, for Bo's single comment, before Mark all read is tapped.
        waitUntil(30_000) { badge() == 1 }
        app.openAccountEntry("Notifications")
        app.waitForText("Mark all read")
        onNodeWithText("Mark all read").performClick()
        waitUntil(30_000) { badge() == 0 }
        assertEquals(0, runBlocking { app.container.repository.unreadNotifications() }.ok().unread)
    }
}
