/*
 * Shows one channel from the view model's state, loaded by channel id when the screen opens. Until
 * a channel is loaded it shows a spinner or a retry state. After that it shows a one-column lazy
 * grid: the about header, a live row while a stream runs, an owner-only composer row, the posts,
 * and a loading row that requests the next page. Local flags (editing, composing and the picked
 * photo) open the edit dialog and the post composer, which are drawn after the Box so they sit
 * over it. Messages go to a snackbar unless the edit dialog is open.
 */
package com.telmetro.app.ui.channels

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.LiveStreamDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.GradientTopBar
import com.telmetro.app.ui.main.PostComposerDialog
import com.telmetro.app.ui.main.copyUriToPostCacheFile
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Danger
import com.telmetro.app.ui.theme.Muted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A channel: its banner, photo and details, follow (or edit, for its owner), the live stream running
 * in it, the composer for posting as it (its owner), and its posts, paged as they scroll in.
 */
@Composable
fun ChannelScreen(viewModel: ChannelViewModel, channelId: Long, onWatchLive: (Long) -> Unit, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    // editing opens the form dialog, composing opens the composer, and picked is the photo
    // attached to the next post (null for a text post).
    var editing by remember { mutableStateOf(false) }
    var composing by remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf<Uri?>(null) }
    // Cancelling the picker gives a null uri, which changes nothing; a chosen photo is stored and
    // opens the composer with it attached.
    val pick = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        if (uri != null) {
            picked = uri
            composing = true
        }
    }
    // The first post in view is the active one, which plays its video.
    val activePostId = remember(gridState) {
        // The about, live, composer and more rows use String keys, so only rows with a Long key
        // count. The result is null while none of them is in view. derivedStateOf reads the scroll
        // layout but notifies readers only when the resulting id changes.
        derivedStateOf { gridState.layoutInfo.visibleItemsInfo.firstOrNull { it.key is Long }?.key as Long? }
    }
    BackHandler(onBack = onBack)
    // Keyed on channelId, so recomposition does not reload and a different id opens that channel.
    LaunchedEffect(channelId) { viewModel.open(channelId) }
    val snackbar = remember { SnackbarHostState() }
    // The edit dialog shows its own message.
    LaunchedEffect(state.message, editing) {
        val message = state.message
        // While the edit dialog is open the message waits; closing the dialog changes the key and
        // shows it then. With no channel loaded, the failed-load state shows the message instead.
        // showSnackbar suspends until the snackbar is dismissed, and only then is the message
        // cleared.
        if (message != null && !editing && state.viewing != null) {
            snackbar.showSnackbar(message)
            ClearChannelMessageAction(viewModel)()
        }
    }

    val channel = state.viewing
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            GradientTopBar(channel?.name ?: "Channel", onBack)
            // The spinner shows only while nothing is loaded yet, so an already shown channel
            // stays on screen during a reload.
            when {
                channel == null && state.viewingLoading -> Box(Modifier.fillMaxWidth().padding(40.dp), Alignment.Center) {
                    CircularProgressIndicator()
                }
                channel == null -> EmptyState(
                    Icons.Filled.ErrorOutline, "Couldn't open this channel", state.message,
                    action = { OutlinedButton(onClick = { viewModel.open(channelId) }) { Text("Try again") } },
                )
                else -> LazyVerticalGrid(GridCells.Fixed(1), Modifier.weight(1f), gridState) {
                    item("about") { ChannelAbout(channel, viewModel::toggleFollow) { editing = true } }
                    state.liveNow?.let { live -> item("live") { LiveNowRow(live) { onWatchLive(live.id) } } }
                    // Only the owner gets the composer row, and its text button is disabled while
                    // a post is going out.
                    if (channel.isOwner) item("composer") {
                        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            OutlinedButton(onClick = { composing = true }, Modifier.weight(1f), enabled = !state.posting) {
                                Text("Post as ${channel.name}")
                            }
                            IconButton(onClick = { pick.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly)) }) {
                                Icon(Icons.Filled.Image, "Post a photo", tint = Brand)
                            }
                        }
                    }
                    items(
                        state.posts.size,
                        key = IndexedKey({ it.id }, state.posts),
                        contentType = IndexedContentType(NoContentType, state.posts),
                    ) { PostGridItem(state.posts, channel, viewModel, context, activePostId)(this, it) }
                    // This row exists only while another page remains. Its effect is keyed on the
                    // post count, so it asks once when the row comes into view and again each time
                    // a page lands while the row is still visible. For example, at 20 posts it
                    // asks; when 40 arrive the key changes and it asks again.
                    if (state.postsNextPage != null) item("more") {
                        LaunchedEffect(state.posts.size) { viewModel.loadMorePosts() }
                        Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator() }
                    }
                }
            }
        }
        // Placed in the outer Box rather than the Column, so it floats over the content at the
        // bottom.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    if (editing && channel != null) {
        ChannelFormDialog(
            initial = channel, working = state.saving, message = state.message,
            onSave = { form -> viewModel.save(channel.id, form) { editing = false } },
            onDismiss = { editing = false; viewModel.clearMessage() },
        )
    }
    if (composing) {
        // The media label is "photo" only when an image is attached, and dropping it turns the
        // post back into a text post.
        PostComposerDialog(
            emptyList(), remember { mutableStateOf(null) }, picked?.let { "photo" }, onDropMedia = { picked = null },
            onPost = { caption, style ->
                val uri = picked
                if (uri == null) viewModel.postText(caption, style)
                else scope.launch {
                    // The copy runs on the IO dispatcher. When it returns null the coroutine ends
                    // without uploading.
                    val file = withContext(Dispatchers.IO) { copyUriToPostCacheFile(context, uri, "photo") } ?: return@launch
                    val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
                    // The mime type falls back to image/jpeg when the resolver has none, and a
                    // blank caption is sent as null.
                    viewModel.uploadPost(file, mime, "photo", null, caption.ifBlank { null })
                }
                composing = false
                picked = null
            },
            onDismiss = { composing = false; picked = null },
        )
    }
}

@Composable
private fun ChannelAbout(channel: ChannelDto, onToggleFollow: () -> Unit, onEdit: () -> Unit) {
    Column {
        channel.bannerUrl?.let {
            AsyncImage(it, "Banner", Modifier.fillMaxWidth().height(96.dp), contentScale = ContentScale.Crop)
        }
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(channel.name, 56.dp, url = channel.photoUrl)
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(channel.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // listOfNotNull drops a missing category, giving "Music · 120 followers" or just
                // "120 followers".
                Text(listOfNotNull(channel.category, "${channel.followersCount} followers").joinToString(" · "), color = Muted)
            }
            // Owners get Edit. Others get an outlined Following, which unfollows through the same
            // toggle, or a filled Follow.
            if (channel.isOwner) {
                OutlinedButton(onClick = onEdit) { Text("Edit") }
            } else if (channel.following) {
                OutlinedButton(onClick = onToggleFollow) { Text("Following") }
            } else {
                Button(onClick = onToggleFollow, colors = ButtonDefaults.buttonColors(containerColor = Brand)) { Text("Follow") }
            }
        }
        channel.description?.let { Text(it, Modifier.padding(horizontal = 12.dp)) }
        channel.website?.let { Text(it, Modifier.padding(horizontal = 12.dp), color = Brand) }
    }
}

@Composable
internal fun LiveNowRow(live: LiveStreamDto, onWatch: () -> Unit) {
    // The whole row is the tap target; the title's weight gives it the middle space, cut to one
    // line, between the LIVE tag and Watch.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onWatch).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("LIVE", color = Danger, fontWeight = FontWeight.Bold)
        Text(live.title ?: "Live now", Modifier.weight(1f), maxLines = 1)
        Text("Watch", color = Brand, fontWeight = FontWeight.SemiBold)
    }
}
