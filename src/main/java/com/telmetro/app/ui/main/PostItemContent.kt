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
    private val onLikePost: (Long, Boolean) -> Unit,
    private val onOpenPerson: (Long) -> Unit,
    private val onOpenPostComments: (Long) -> Unit,
    private val context: Context,
    private val onRepostPost: (PostDto) -> Unit,
    private val onToggleFollow: (Long) -> Unit,
    private val onDeletePost: (Long) -> Unit,
    private val onOpenChannel: (Long) -> Unit,
    private val onToggleChannelFollow: (Long) -> Unit,
    private val openStory: MutableState<HomeScreenStoryViewer?>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        // The grid passes an index into items, so items must match the grid's item count.
        val p = items[p2]
        // A post is active only while it is the visible one and no call or story covers it.
        val active = p.id == activePostId && !inCall && homeScreenStory(openStory) == null
        // Keyed on active, the effect restarts each time the post becomes active or stops being
        // active. The check inside means the view is reported only on becoming active.
        LaunchedEffect(key1 = active) {
            if (active) viewPostEffect(active, onViewPost, p)
        }
        // isOwn is false for a post without a user.
        PostCard(
            post = p,
            autoplay = active,
            isOwn = p.user != null && p.user.id == state.me?.id,
            onLike = onLikePostAction(onLikePost, p),
            onLikeChanged = onLikePostChanged(onLikePost, p),
            onOpenPerson = onOpenPersonAction(p, onOpenPerson),
            onOpenComments = onOpenCommentsAction(onOpenPostComments, p),
            onShare = onShareAction(context, p),
            onRepost = onRepostAction(onRepostPost, p),
            onToggleFollow = onToggleFollowAction(p, onToggleFollow),
            onDelete = onDeleteAction(onDeletePost, p),
            onOpenChannel = onOpenChannel,
            onToggleChannelFollow = onToggleChannelFollow,
        )
    }
}
