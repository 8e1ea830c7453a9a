/*
 * Renders one feed post as a card and plays any video it carries. PostCard draws the header for a
 * user or a channel, hands the content to PostBody, frames a repost with SharedPostBox (which
 * reuses PostBody), then shows the counts and an action row whose Like button opens a reaction
 * picker on long press. The autoplay and muted flags travel from PostCard through PostBody into
 * PostVideo, which keeps one ExoPlayer per URL and ties its disposal to the composition.
 */
package com.telmetro.app.ui.main

import android.view.TextureView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.data.api.SharedPostDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.reels.ExoPlayerReleaser
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.BrandOrange
import com.telmetro.app.ui.theme.Ink
import com.telmetro.app.ui.theme.Muted

/** The reactions a long press on Like offers; a plain like is stored as "like". */
internal val PostReactions = listOf("👍", "❤️", "😂", "😮", "😢", "😡")

/**
 * The stored value "like" becomes 👍; any other stored reaction is already an emoji and is shown as
 * it is.
 */
private fun reactionGlyph(reaction: String) = if (reaction == "like") "👍" else reaction

/** The backgrounds of a styled text post, by the text_style it is posted with. */
internal val TextPostStyles: Map<String, Brush?> = linkedMapOf(
    "plain" to null,
    "brand" to brandGradient,
    "sunset" to Brush.linearGradient(listOf(BrandOrange, Brand)),
    "night" to Brush.linearGradient(listOf(Ink, Color(0xFF3D0A66))),
)

/**
 * A feed post: its author (or channel), text, photo or video, the post it reposts, its counts and
 * its actions. Only an active post ([autoplay]) plays its video.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PostCard(
    post: PostDto,
    autoplay: Boolean,
    isOwn: Boolean,
    onLike: () -> Unit,
    onReact: (String) -> Unit,
    onOpenPerson: () -> Unit,
    onOpenComments: () -> Unit,
    onShare: () -> Unit,
    onRepost: () -> Unit,
    onToggleFollow: () -> Unit,
    onDelete: () -> Unit,
    onOpenChannel: ((Long) -> Unit)? = null,
    onToggleChannelFollow: ((Long) -> Unit)? = null,
    muted: Boolean = false,
) {
    // Both flags are remembered per card: menuOpen drives the delete menu and picking drives the
    // reaction picker.
    var menuOpen by remember { mutableStateOf(false) }
    var picking by remember { mutableStateOf(false) }
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A post made as a channel shows the channel; otherwise it shows the user, and the
                // name falls back to an empty string when no user is attached.
                val channel = post.channel
                val name = channel?.name ?: post.user?.name.orEmpty()
                // The online dot appears only on user posts. Tapping a channel avatar does nothing
                // when onOpenChannel is null.
                Avatar(
                    name, 40.dp, online = channel == null && post.user?.isOnline == true,
                    url = channel?.photoUrl ?: post.user?.photoUrl,
                    modifier = Modifier.clickable { if (channel != null) onOpenChannel?.invoke(channel.id) else onOpenPerson() },
                )
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    // The "by" line appears only when a channel post also names its user.
                    if (channel != null && post.user != null) {
                        Text("by ${post.user.name}", color = Muted, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onOpenPerson))
                    }
                }
                when {
                    // The first matching branch wins. A channel post gets a Follow button unless
                    // the viewer owns the channel or no callback is given; a user post gets one
                    // only when it is not the viewer's own post and following is not null. Every
                    // other case shows no button.
                    channel != null && !channel.isOwner && onToggleChannelFollow != null ->
                        TextButton(onClick = { onToggleChannelFollow(channel.id) }) {
                            Text(if (channel.following) "Following" else "Follow")
                        }
                    channel == null && !isOwn && post.user?.following != null ->
                        TextButton(onClick = onToggleFollow) { Text(if (post.user.following) "Following" else "Follow") }
                }
                // Only the viewer's own posts get the options menu; the menu closes before
                // onDelete runs.
                if (isOwn) {
                    Box {
                        IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, "Post options") }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            DropdownMenuItem(text = { Text("Delete post") }, onClick = { menuOpen = false; onDelete() })
                        }
                    }
                }
            }
            PostBody(post.mediaType, post.mediaUrl, post.caption, post.textStyle, autoplay, muted)
            // A repost draws its own content first, then the framed original beneath it.
            post.sharedPost?.let { SharedPostBox(it, autoplay, muted) }
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Shows up to three reaction glyphs, then the total like count. Example: reactions
                // ["like", "😂", "❤️", "😮"] with likesCount 12 give "👍😂❤️ 12".
                Text(
                    post.reactions.take(3).joinToString("") { reactionGlyph(it) } + " ${post.likesCount}",
                    color = Muted, fontSize = 13.sp,
                )
                Spacer(Modifier.weight(1f))
                Text("${post.commentsCount} comments", color = Muted, fontSize = 13.sp)
                Icon(Icons.Filled.Visibility, null, tint = Muted, modifier = Modifier.padding(start = 10.dp).size(14.dp))
                Text(" ${post.viewsCount}", color = Muted, fontSize = 13.sp)
            }
            Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Box {
                    // A tap calls onLike, while a long press opens the picker without changing the
                    // like.
                    Row(
                        Modifier.clip(RoundedCornerShape(50)).combinedClickable(onClick = onLike, onLongClick = { picking = true })
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The chosen emoji replaces the heart only when the post is liked and the
                        // reaction is not a plain "like"; otherwise the heart is filled when liked
                        // and outlined when not.
                        val mine = post.myReaction?.takeIf { post.liked && it != "like" }
                        if (mine != null) Text(mine)
                        else Icon(
                            if (post.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null,
                            tint = if (post.liked) Brand else Muted,
                        )
                        Text(if (post.liked) " Liked" else " Like", color = if (post.liked) Brand else Muted)
                    }
                    DropdownMenu(expanded = picking, onDismissRequest = { picking = false }) {
                        Row {
                            // Picking closes the picker and then passes the raw emoji to onReact.
                            PostReactions.forEach { r ->
                                Text(r, fontSize = 24.sp, modifier = Modifier.clickable { picking = false; onReact(r) }.padding(6.dp))
                            }
                        }
                    }
                }
                PostAction(Icons.AutoMirrored.Filled.Comment, "Comment", onOpenComments)
                PostAction(Icons.Filled.Repeat, "Repost", onRepost)
                PostAction(Icons.Filled.Share, "Share", onShare)
            }
        }
    }
}

@Composable
private fun PostAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The label is used only as the icon's content description; no text is drawn.
    Row(
        Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onClick).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, label, tint = Muted, modifier = Modifier.size(20.dp))
    }
}

/** A post's own content: a styled text block, or its caption and then its photo or video. */
@Composable
private fun PostBody(mediaType: String?, mediaUrl: String?, caption: String?, textStyle: String?, autoplay: Boolean, muted: Boolean) {
    // An unknown style key, a null style and "plain" all give null here, so each of them takes the
    // ordinary caption-and-media path below.
    val background = textStyle?.let { TextPostStyles[it] }
    // A styled block needs all three: no media, a style with a brush, and a caption that is not
    // blank. Example: "sunset" with caption "Hi" and no media draws the gradient block; the same
    // post with a photo ignores its style.
    if (mediaUrl == null && background != null && !caption.isNullOrBlank()) {
        Box(
            Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(min = 160.dp).clip(RoundedCornerShape(12.dp)).background(background)
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(caption, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
        return
    }
    // In the ordinary layout the caption comes first and the media sits under it.
    if (!caption.isNullOrBlank()) Text(caption, Modifier.padding(top = 8.dp))
    if (mediaUrl == null) return
    // Only the exact string "video" uses the player; any other media type, null included, is
    // loaded as an image.
    if (mediaType == "video") {
        Box(Modifier.padding(top = 8.dp).fillMaxWidth().aspectRatio(4f / 5f).clip(RoundedCornerShape(12.dp))) {
            // No cover is passed, so the box stays black until the first video frames are drawn.
            PostVideo(mediaUrl, muted, autoplay, null)
        }
    } else {
        AsyncImage(
            model = mediaUrl,
            contentDescription = caption ?: "Photo",
            contentScale = ContentScale.Crop,
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(max = 360.dp).clip(RoundedCornerShape(12.dp)),
        )
    }
}

/** The original of a repost, framed inside the reposting card. */
@Composable
private fun SharedPostBox(shared: SharedPostDto, autoplay: Boolean, muted: Boolean) {
    Column(
        Modifier.padding(top = 8.dp).fillMaxWidth().border(1.dp, Muted.copy(alpha = 0.3f), RoundedCornerShape(12.dp)).padding(10.dp),
    ) {
        // The return exits the whole function from inside Column's inline content, so an
        // unavailable original shows only this notice.
        if (!shared.available) {
            Text("This post is no longer available.", color = Muted)
            return
        }
        // Names the original the same way PostCard does: the channel name first, then the user's
        // name, then an empty string.
        val name = shared.channel?.name ?: shared.user?.name.orEmpty()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(name, 28.dp, url = shared.channel?.photoUrl ?: shared.user?.photoUrl)
            Text(name, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp))
        }
        PostBody(shared.mediaType, shared.mediaUrl, shared.caption, shared.textStyle, autoplay, muted)
    }
}

/**
 * A video drawn by a media3 ExoPlayer that loops while [playing]; [coverUrl] shows until it plays.
 * Fills its parent.
 */
@Composable
fun PostVideo(url: String, muted: Boolean, playing: Boolean, coverUrl: String?) {
    val context = LocalContext.current
    // Keyed on url, so a new URL builds a new player. prepare() starts loading at creation, even
    // while playing is false.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            // REPEAT_MODE_ONE loops the single item forever.
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
        }
    }
    // ExoPlayerReleaser is returned as this effect's disposal, which runs when the player is
    // replaced or leaves composition.
    DisposableEffect(player) { ExoPlayerReleaser(player) }
    // Setting playWhenReady to false pauses the video and keeps its position, so it resumes from
    // the same frame.
    LaunchedEffect(player, playing) { player.playWhenReady = playing }
    // Muting sets the volume to 0 and leaves playback running.
    LaunchedEffect(player, muted) { player.volume = if (muted) 0f else 1f }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs when the view is first created and attaches its TextureView as the
        // player's video output.
        AndroidView(factory = { TextureView(it).also(player::setVideoTextureView) }, modifier = Modifier.fillMaxSize())
        // The cover is drawn over the video only while it is not playing and a cover URL is given.
        if (!playing && coverUrl != null) {
            AsyncImage(model = coverUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
    }
}
