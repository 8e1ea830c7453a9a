package com.telmetro.app.ui.channels

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.main.PostCard
import com.telmetro.app.ui.main.SharePostAction

/**
 * Draws one post of the channel grid; index must lie within items.
 */
class PostGridItem(
    private val items: List<PostDto>,
    private val channel: ChannelDto,
    private val viewModel: ChannelViewModel,
    private val context: Context,
    private val activePostId: State<Long?>,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$items`: LazyGridItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C461@19441L22:LazyGridDsl.kt#7791vq")
        var `$dirty` = `$changed`
        // If the caller gave no change state for the scope (bits 0xE are 0), ask the composer: 4
        // marks it changed, 2 unchanged.
        if (`$changed` and 0xE == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        // Same for the index in bits 0x70: 32 means changed, 16 unchanged.
        if (`$changed` and 0x70 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Skip recomposition when neither the scope nor the index changed.
        if (`$dirty` and 0x2DB == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(699646206, `$dirty`, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)")
            }
            // Throws IndexOutOfBoundsException if the grid passes an index outside items.
            val p = items[index]
            `$composer`.startReplaceableGroup(96572446)
            Box(modifier = Modifier.padding(horizontal = 12.dp)) {
                // A null active id marks no post active, so no card is highlighted.
                val isActive = run {
                    val id = p.id
                    val active = activePostId.value
                    active != null && id == active
                }
                // Keyed on the post so the handler never acts on a stale post after the list
                // changes.
                val onLike = remember(viewModel, p) { { viewModel.likePost(p.id) } }
                val onReact = remember(viewModel, p) { { emoji: String -> viewModel.likePost(p.id, emoji) } }
                val onComment = remember { {} }
                val onOpenAuthor = remember { {} }
                // Also keyed on context, since sharing starts from it.
                val onShare = remember(p, context) { { SharePostAction(context, p)() } }
                val onEdit = remember { {} }
                val onReport = remember { {} }
                val onDelete = remember(viewModel, p) { { viewModel.deletePost(p.id) } }
                // Edit and delete rights come from the channel's owner flag, not from the post.
                PostCard(
                    p,
                    isActive,
                    channel.isOwner,
                    onLike,
                    onReact,
                    onComment,
                    onOpenAuthor,
                    onShare,
                    onEdit,
                    onReport,
                    onDelete,
                    null,
                    null,
                    false,
                    `$composer`,
                    PostDto.`$stable` or 0x361b0000,
                    3072,
                    6144,
                )
            }
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
