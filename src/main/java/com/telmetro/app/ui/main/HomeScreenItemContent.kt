package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetro.app.data.api.PostDto
import kotlinx.coroutines.CoroutineScope

// Item content of HomeScreen's post grid: renders the post at the given index as a PostCard,
// with each of its actions remembered per post.
internal class HomeScreenItemContent(
    private val items: List<PostDto>,
    private val activePostId: Long?,
    private val inCall: Boolean,
    private val onViewPost: (Long) -> Unit,
    private val state: com.telmetro.app.ui.main.HomeUiState,
    private val onLikePost: (PostDto, Boolean?) -> Unit,
    private val onOpenPerson: (Long) -> Unit,
    private val onOpenPostComments: (Long) -> Unit,
    private val context: android.content.Context,
    private val onRepostPost: (PostDto) -> Unit,
    private val onToggleFollow: (Long) -> Unit,
    private val onDeletePost: (Long) -> Unit,
    private val onOpenChannel: (Long) -> Unit,
    private val onToggleChannelFollow: (Long, Boolean) -> Unit,
    private val openStory: androidx.compose.runtime.MutableState<Any?>
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // Each parameter owns bits of changed. When the caller left the scope bits or the index
        // bits unset, the composer is asked, recording 4 (changed) or 2 (same), then 32 or 16.
        if ((changed and 0xe) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked flags match the all-unchanged pattern and the composer allows
        // skipping. The content from the last pass is then kept.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Both the start and the end of the trace are guarded by the same check, so they stay
            // paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)"
                )
            }
            // Throws if index falls outside items.
            val post = items[index]
            // Closed only after PostCard, at the end of this branch. Each start must meet its
            // matching end, or the composer's groups misalign.
            composer.startReplaceableGroup(64894658)
            // A post is active when it is the current post, no call is running and no story is open.
            val isActive = activePostId != null &&
                post.id == activePostId && !inCall && homeScreenOpenStory(openStory) == null
            composer.startReplaceableGroup(1110474250)
            val activeChanged = composer.changed(isActive)
            // Uses or rather than || so every changed() call runs on every pass. Skipping one
            // would shift the values the composer stores per call.
            val viewKeysChanged = activeChanged or composer.changed(onViewPost)
            val postChanged = composer.changedInstance(post)
            var viewEffect = composer.rememberedValue()
            // Rebuilt when isActive, onViewPost or post changed, or when nothing is stored yet.
            // Otherwise the stored block is reused.
            if (viewKeysChanged or postChanged || viewEffect == Composer.Empty) {
                val viewEffectFn = postViewEffect(isActive, onViewPost, post)
                composer.updateRememberedValue(viewEffectFn)
                viewEffect = viewEffectFn
            }
            // This group only ever stores the result of postViewEffect, so the cast holds.
            val viewEffectBlock = viewEffect as suspend CoroutineScope.() -> Unit
            composer.endReplaceableGroup()
            // Only a change of isActive restarts the effect. A block rebuilt for a new post runs
            // from the next restart.
            androidx.compose.runtime.EffectsKt.LaunchedEffect(isActive, viewEffectBlock, composer, 0)
            val user = post.user
            val me = state.me
            // False whenever post.user or state.me is null.
            val isMine = user != null && me != null && user.id == me.id
            composer.startReplaceableGroup(1110482146)
            val likeChanged = composer.changed(onLikePost)
            val likePostChanged = composer.changedInstance(post)
            var likeValue = composer.rememberedValue()
            // The lambda is kept across recompositions until onLikePost or post changes, so
            // PostCard receives the same instance. The groups below follow this pattern.
            if (likeChanged or likePostChanged || likeValue == Composer.Empty) {
                val likePostFn = likeAction(onLikePost, post)
                composer.updateRememberedValue(likePostFn)
                likeValue = likePostFn
            }
            val likePost = likeValue as Function0<Unit>
            composer.endReplaceableGroup()
            // A second like callback, taking a Boolean, kept in its own group under the same keys.
            composer.startReplaceableGroup(1110484096)
            val likeDirectChanged = composer.changed(onLikePost)
            val likeDirectPostChanged = composer.changedInstance(post)
            var likeDirectValue = composer.rememberedValue()
            if (likeDirectChanged or likeDirectPostChanged || likeDirectValue == Composer.Empty) {
                val likeDirectFn = likeToggle(onLikePost, post)
                composer.updateRememberedValue(likeDirectFn)
                likeDirectValue = likeDirectFn
            }
            val likeDirect = likeDirectValue as Function1<Boolean, Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110486153)
            val openUserPostChanged = composer.changedInstance(post)
            val openUserChanged = composer.changed(onOpenPerson)
            var openUserValue = composer.rememberedValue()
            if (openUserPostChanged or openUserChanged || openUserValue == Composer.Empty) {
                val openPersonFn = openPersonAction(post, onOpenPerson)
                composer.updateRememberedValue(openPersonFn)
                openUserValue = openPersonFn
            }
            val openUser = openUserValue as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110488388)
            val openCommentsChanged = composer.changed(onOpenPostComments)
            val openCommentsPostChanged = composer.changedInstance(post)
            var openCommentsValue = composer.rememberedValue()
            if (openCommentsChanged or openCommentsPostChanged || openCommentsValue == Composer.Empty) {
                val openCommentsFn = openCommentsAction(onOpenPostComments, post)
                composer.updateRememberedValue(openCommentsFn)
                openCommentsValue = openCommentsFn
            }
            val openComments = openCommentsValue as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110490830)
            val sharePostChanged = composer.changedInstance(post)
            val shareContextChanged = composer.changedInstance(context)
            var shareValue = composer.rememberedValue()
            // Keyed on context instead of a callback, so a new Context rebuilds the share action.
            if (sharePostChanged or shareContextChanged || shareValue == Composer.Empty) {
                val shareFn = shareAction(context, post)
                composer.updateRememberedValue(shareFn)
                shareValue = shareFn
            }
            val share = shareValue as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110506078)
            val repostChanged = composer.changed(onRepostPost)
            val repostPostChanged = composer.changedInstance(post)
            var repostValue = composer.rememberedValue()
            if (repostChanged or repostPostChanged || repostValue == Composer.Empty) {
                val repostFn = repostAction(onRepostPost, post)
                composer.updateRememberedValue(repostFn)
                repostValue = repostFn
            }
            val repost = repostValue as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110508139)
            val followPostChanged = composer.changedInstance(post)
            val followChanged = composer.changed(onToggleFollow)
            var followValue = composer.rememberedValue()
            if (followPostChanged or followChanged || followValue == Composer.Empty) {
                val toggleFollowFn = toggleFollowAction(post, onToggleFollow)
                composer.updateRememberedValue(toggleFollowFn)
                followValue = toggleFollowFn
            }
            val toggleFollow = followValue as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1110510398)
            val deleteChanged = composer.changed(onDeletePost)
            val deletePostChanged = composer.changedInstance(post)
            var deleteValue = composer.rememberedValue()
            if (deleteChanged or deletePostChanged || deleteValue == Composer.Empty) {
                val deleteFn = deleteAction(onDeletePost, post)
                composer.updateRememberedValue(deleteFn)
                deleteValue = deleteFn
            }
            val onDelete = deleteValue as Function0<Unit>
            composer.endReplaceableGroup()
            // onOpenChannel and onToggleChannelFollow pass through unwrapped, since they need no
            // post bound to them.
            com.telmetro.app.ui.main.PostsHomeKt.PostCard(
                post,
                isActive,
                isMine,
                likePost,
                likeDirect,
                openUser,
                openComments,
                share,
                repost,
                toggleFollow,
                onDelete,
                onOpenChannel,
                onToggleChannelFollow,
                false,
                composer,
                PostDto.`$stable`,
                0,
                8192
            )
            // Closes the group opened before isActive was computed.
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
