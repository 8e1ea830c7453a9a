/*
 * Draws one post of a lazy grid as a PostCard with horizontal padding. Like, reaction and delete
 * go to the view model, and share goes to SharePostAction. The post whose id equals activePostId
 * is marked active. The comment, author, edit and report handlers do nothing, and the owner flag
 * comes from the channel.
 */
package com.telmetro.app.ui.channels

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.main.PostCard
import com.telmetro.app.ui.main.SharePostAction

class PostGridItem(
    private val items: List<PostDto>,
    private val channel: ChannelDto,
    private val viewModel: ChannelViewModel,
    private val context: Context,
    private val activePostId: State<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val p = items[index]
        Box(modifier = Modifier.padding(horizontal = 12.dp)) {
            // A null active id leaves every post inactive; reading the state here recomposes the
            // item when it changes.
            val isActive = run {
                val active = activePostId.value
                active != null && p.id == active
            }
            // Handlers are keyed on the post, so a different post at this index rebuilds them with
            // its own id.
            val onLike = remember(viewModel, p) { { viewModel.likePost(p.id) } }
            val onReact = remember(viewModel, p) { { emoji: String -> viewModel.likePost(p.id, emoji) } }
            val onComment = remember { {} }
            val onOpenAuthor = remember { {} }
            val onShare = remember(p, context) { { SharePostAction(context, p)() } }
            val onEdit = remember { {} }
            val onReport = remember { {} }
            // Delete goes straight to the view model by post id, with no confirmation step here.
            val onDelete = remember(viewModel, p) { { viewModel.deletePost(p.id) } }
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
            )
        }
    }
}
