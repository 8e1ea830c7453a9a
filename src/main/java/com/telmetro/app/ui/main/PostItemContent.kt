/*
 * Renders one post card of the lazy grid from a list position, and binds each card action to that
 * post. A post counts as active only while its id matches activePostId, no call is running and the
 * shared story state holds no story. Active status drives both the card's autoplay and the view
 * effect.
 */
package com.telmetro.app.ui.main

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.telmetro.app.data.api.PostDto

/** The item `itemContent` composable lambda for the lazy grid. */
internal class PostItemContent(
    private val items: List<PostDto>,
    private val activePostId: Long?,
    private val inCall: Boolean,
    private val onViewPost: (Long) -> Unit,
    private val state: HomeUiState,
    private val onLikePost: (Long, String?) -> Unit,
    private val onOpenPerson: (Long) -> Unit,
    private val onOpenPostComments: (Long) -> Unit,
    private val context: Context,
    private val onRepostPost: (Long) -> Unit,
    private val onToggleFollow: (Long) -> Unit,
    private val onDeletePost: (Long) -> Unit,
    private val onOpenChannel: (Long) -> Unit,
    private val onToggleChannelFollow: (Long) -> Unit,
    private val openStory: MutableState<PostDto?>,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val post = items[index]
        // A post is active only while it is the visible one and no call or story covers it.
        val active = post.id == activePostId && !inCall && openStory.value == null
        // Keyed on active, the effect restarts each time the post gains or loses active status. It
        // runs the view effect only on the change to true, so staying active across recompositions
        // does not run it again.
        LaunchedEffect(key1 = active) {
            if (active) HomePostViewEffect(active, onViewPost, post).invoke(this)
        }
        // The channel callbacks are passed through unbound and take an id from the card, while
        // every other action is built around this post.
        PostCard(
            post = post,
            autoplay = active,
            isOwn = post.user != null && post.user.id == state.me?.id,
            onLike = HomeLikePostAction(onLikePost, post),
            onReact = HomeReactToPostAction(onLikePost, post),
            onOpenPerson = HomeOpenPosterAction(post, onOpenPerson),
            onOpenComments = HomeOpenCommentsAction(onOpenPostComments, post),
            onShare = HomeSharePostAction(context, post),
            onRepost = HomeRepostPostAction(onRepostPost, post),
            onToggleFollow = HomeToggleFollowAction(post, onToggleFollow),
            onDelete = HomeDeletePostAction(onDeletePost, post),
            onOpenChannel = onOpenChannel,
            onToggleChannelFollow = onToggleChannelFollow,
        )
    }
}
