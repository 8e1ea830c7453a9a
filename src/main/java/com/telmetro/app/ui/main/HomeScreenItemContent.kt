package com.telmetro.app.ui.main

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetro.app.data.api.PostDto

// Item content of HomeScreen's post grid: renders the post at the given index as a PostCard,
// with each of its actions remembered per post.
internal class HomeScreenItemContent(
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
    private val openStory: MutableState<PostDto?>
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // Throws if index falls outside items.
        val post = items[index]
        // A post is active when it is the current post, no call is running and no story is open.
        val isActive = activePostId != null &&
            post.id == activePostId && !inCall && openStory.value == null
        // Rebuilt when isActive, onViewPost or post changed. Only a change of isActive
        // restarts the effect. A block rebuilt for a new post runs from the next restart.
        val viewEffectBlock = remember(isActive, onViewPost, post) { PostViewedEffect(isActive, onViewPost, post) }
        LaunchedEffect(isActive, viewEffectBlock)
        val user = post.user
        val me = state.me
        // False whenever post.user or state.me is null.
        val isMine = user != null && me != null && user.id == me.id
        // The lambda is kept across recompositions until onLikePost or post changes, so
        // PostCard receives the same instance. The actions below follow this pattern.
        val likePost = remember(onLikePost, post) { LikePostAction(onLikePost, post) }
        // A second like callback, taking the reaction, kept under the same keys.
        val react = remember(onLikePost, post) { ReactToPostAction(onLikePost, post) }
        val openUser = remember(post, onOpenPerson) { OpenPostAuthorAction(post, onOpenPerson) }
        val openComments = remember(onOpenPostComments, post) { OpenPostCommentsAction(onOpenPostComments, post) }
        // Keyed on context instead of a callback, so a new Context rebuilds the share action.
        val share = remember(post, context) { SharePostAction(context, post) }
        val repost = remember(onRepostPost, post) { RepostPostAction(onRepostPost, post) }
        val toggleFollow = remember(post, onToggleFollow) { ToggleFollowPostAuthorAction(post, onToggleFollow) }
        val onDelete = remember(onDeletePost, post) { DeletePostAction(onDeletePost, post) }
        // onOpenChannel and onToggleChannelFollow pass through unwrapped, since they need no
        // post bound to them.
        PostCard(
            post,
            isActive,
            isMine,
            likePost,
            react,
            openUser,
            openComments,
            share,
            repost,
            toggleFollow,
            onDelete,
            onOpenChannel,
            onToggleChannelFollow,
        )
    }
}
