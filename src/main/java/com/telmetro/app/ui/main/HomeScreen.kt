/*
 * Builds the Home tab: HomeScreen keeps the screen's own UI state (open story, chosen host,
 * post-as channel, host photo positions, composer and picked media), works out which post or
 * sponsored item sits nearest the grid's middle, and hands all of it with the callbacks to
 * homeScreenItems, which adds the grid's items in display order. While a story is open, only the
 * story viewer is composed and everything else is skipped. Messages from HomeUiState are shown one
 * at a time in a snackbar and cleared through callbacks once shown. A post with media is copied to
 * a cache file off the main thread and, for video, measured before onUploadPost runs. Sheets and
 * dialogs are drawn after the grid, each shown only while its state field is set.
 */
package com.telmetro.app.ui.main

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.channels.LiveNowRow
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Muted
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Home tab: the feed grid (header, search, composer, stories, hosts, banner, people you may
 * know, suggested channels, posts with sponsored posts between them), and the sheets and dialogs it
 * opens. A story, while open, takes the whole screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    state: HomeUiState,
    gridState: LazyGridState,
    inCall: Boolean,
    onSearchQuery: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onToggleLikePost: (Long, String?) -> Unit,
    onCloseSearch: () -> Unit,
    onRefresh: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenNotifications: () -> Unit,
    onLoadMorePosts: () -> Unit,
    onOpenPerson: (Long) -> Unit,
    onMoreSuggestedChannels: () -> Unit,
    onOpenChannel: (Long) -> Unit,
    onFollowSuggestedChannel: (Long) -> Unit,
    onClearPostMessage: () -> Unit,
    onAddFriendFromSearch: (Long) -> Unit,
    onFollowChannelFromSearch: (Long) -> Unit,
    onRandomCall: () -> Unit,
    onOpenAddEmail: () -> Unit,
    onSendFriendRequestFromSuggestion: (Long) -> Unit,
    onDismissSuggestion: (Long) -> Unit,
    onViewPost: (Long) -> Unit,
    onPostText: (String, String, Long?) -> Unit,
    available: Boolean,
    onAvailableChange: (Boolean) -> Unit,
    onClosePostComments: () -> Unit,
    onClosePerson: () -> Unit,
    onOpenPostComments: (Long) -> Unit,
    onClearPersonMessage: () -> Unit,
    onSendPostComment: (String) -> Unit,
    onRepostPost: (Long) -> Unit,
    onDeletePost: (Long) -> Unit,
    onUnfriend: (Long, String) -> Unit,
    onBlock: (Long, String) -> Unit,
    onCloseAddEmail: () -> Unit,
    onCallAt: (Long, String, String) -> Unit,
    onStartCall: (HostDto, String) -> Unit,
    onToggleFollowAuthor: (Long) -> Unit,
    onUploadPost: (File, String, String, Int?, String?, Long?) -> Unit,
    onSetAccountPassword: (String, String) -> Unit,
    onToggleFollowChannel: (Long) -> Unit,
    onAdSeen: (Long) -> Unit,
    onClearUnreadNotifications: () -> Unit,
    onAdTapped: (Long) -> Unit,
    onRefreshHosts: () -> Unit,
    onAcceptFriendRequest: (Long) -> Unit,
    onRejectFriendRequest: (Long) -> Unit,
    onSendFriendRequest: (Long) -> Unit,
    onMessagePerson: (Long) -> Unit,
    onRequestEmailOtp: (String) -> Unit,
    onVerifyEmailOtp: (String) -> Unit,
    onWatchLive: (Long) -> Unit = {},
) {
    // Used both for reading the picked media's type through the content resolver and by the grid
    // items that receive it.
    val context = LocalContext.current
    // Tied to this composition, so an upload still copying its file is cancelled if HomeScreen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Shared with the stories row, posts and sponsored items; any of them sets a post here, and
    // the viewer's close sets it back to null.
    val openStory = remember { mutableStateOf<PostDto?>(null) }
    // Set by a host item and cleared when the call dialog is dismissed; while non-null, the call
    // choice dialog is shown.
    val chosen = remember { mutableStateOf<HostDto?>(null) }
    // Shared by the composer card and the composer dialog; null, or an id missing from
    // state.channels, means the post is made as the signed-in user.
    val postAsChannelId = remember { mutableStateOf<Long?>(null) }
    // Held at screen level rather than inside each host item, so a host's value outlives the item
    // leaving the viewport and being disposed.
    val photoIndex = remember { mutableStateMapOf<Long, Int>() }
    var composing by remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf<Uri?>(null) }
    // The picker's result gives only a Uri, so the kind is set here before the picker launches and
    // read when the post is sent.
    var pickKind by remember { mutableStateOf("photo") }
    // PickVisualMedia hands back null when nothing is chosen, so cancelling leaves the composer
    // closed and the previous pick untouched.
    val launcher = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        if (uri != null) {
            picked = uri
            composing = true
        }
    }
    // A host who just went online elsewhere shows up when Home comes back.
    LifecycleResumeEffect(Unit) {
        // Runs on every resume, including the first time Home is shown.
        onRefreshHosts()
        // Nothing is started here that would need stopping on pause.
        onPauseOrDispose {}
    }
    // The post or sponsored post nearest the middle of the grid is the active one: it plays, and a
    // post counts a view.
    val activeKey by remember(gridState) {
        // derivedStateOf reads the layout on every scroll frame but only changes activeKey when a
        // different item becomes nearest, so scrolling within one post does not recompose
        // HomeScreen.
        derivedStateOf {
            val info = gridState.layoutInfo
            // Middle of the viewport in the same coordinates as item offsets; for a viewport from
            // 0 to 2000 it is 1000.
            val middle = (info.viewportStartOffset + info.viewportEndOffset) / 2
            // Only String keys starting with "post-" or "sponsored-" compete, so the header, hosts
            // and live rows are never active; an item at offset 800 with height 600 has its centre
            // at 1100, 100 from a middle of 1000. With none visible the key is null.
            info.visibleItemsInfo.filter { (it.key as? String)?.let { k -> k.startsWith("post-") || k.startsWith("sponsored-") } == true }
                .minByOrNull { abs(it.offset.y + it.size.height / 2 - middle) }?.key as String?
        }
    }
    // "post-42" gives 42; a sponsored key, or an id that is not a number, gives null.
    val activePostId = activeKey?.takeIf { it.startsWith("post-") }?.removePrefix("post-")?.toLongOrNull()
    // Kept whole, such as "sponsored-first" or "sponsored-3", so each sponsored item can compare
    // it with its own key.
    val activeSponsoredKey = activeKey?.takeIf { it.startsWith("sponsored-") }

    // Returning here skips the grid, snackbar and every sheet; the viewer's story list is rebuilt
    // from the current posts on each composition.
    openStory.value?.let { story ->
        StoryViewer(storyPosts(state.posts), story, onViewPost) { openStory.value = null }
        return
    }

    val snackbar = remember { SnackbarHostState() }
    // A post message wins over a person message; a person message only goes to the snackbar when
    // no person sheet is showing or loading, since the sheet is given personMessage itself.
    val toast = state.postMessage ?: state.personMessage?.takeIf { state.person == null && !state.personLoading }
    LaunchedEffect(toast) {
        if (toast != null) {
            snackbar.showSnackbar(toast)
            // The message shown is matched against postMessage to pick which one to clear; once
            // cleared, toast is recomputed and any remaining message is shown next.
            if (toast == state.postMessage) onClearPostMessage() else onClearPersonMessage()
        }
    }
    Box(Modifier.fillMaxSize()) {
        // Pulled down at the top, the feed refreshes.
        PullToRefreshBox(state.loading, onRefresh, Modifier.fillMaxSize()) {
            // Two fixed columns: full-width items span both, and each host item spans one, so
            // hosts sit two to a row.
            LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), gridState, PaddingValues(bottom = 16.dp)) {
                // Arguments are positional and must follow homeScreenItems' parameter order; the
                // notifications action clears the unread count before opening, and the last
                // lambdas set the pick kind and open the composer without media.
                homeScreenItems(
                    state, onSearchQuery, onOpenPerson, onAddFriendFromSearch, onOpenChannel, onOpenSearch, onCloseSearch, onRefresh,
                    onOpenProfile, onFollowChannelFromSearch, { onClearUnreadNotifications(); onOpenNotifications() }, launcher,
                    onOpenAddEmail, postAsChannelId, onAvailableChange, available, onSendFriendRequestFromSuggestion, onRandomCall,
                    photoIndex, onStartCall, chosen, openStory, onDismissSuggestion, onMoreSuggestedChannels, activePostId, inCall,
                    onViewPost, onToggleLikePost, onOpenPostComments, context, onRepostPost, onToggleFollowAuthor, onDeletePost,
                    onToggleFollowChannel, activeSponsoredKey, onAdSeen, onAdTapped, onFollowSuggestedChannel, { pickKind = it },
                    { composing = true }, onLoadMorePosts, onWatchLive,
                )
            }
        }
        // Placed in the same Box after the grid, so it draws over the feed at the bottom.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    // Prices are shown only when both the audio and the video rate are non-blank.
    chosen.value?.let { host ->
        CallChoiceDialog(
            host, showPrice = host.audioRate.isNotBlank() && host.videoRate.isNotBlank(), state.billingIntervalSeconds,
            state.freeCallSeconds, onStartCall, onDismiss = { chosen.value = null },
        )
    }
    if (composing) {
        // picked?.let { pickKind } passes a kind only when media is attached, and null for a text
        // post. In onPost, picked, pickKind and the channel are read into locals before the
        // coroutine starts, because composing and picked are reset right after launching, before
        // the copy finishes.
        PostComposerDialog(
            state.channels, postAsChannelId, picked?.let { pickKind }, onDropMedia = { picked = null },
            onPost = { caption, style ->
                val uri = picked
                val kind = pickKind
                val channelId = postAsChannelId.value
                if (uri == null) onPostText(caption, style, channelId)
                else scope.launch {
                    // If the copy yields null, the coroutine ends and nothing is uploaded.
                    val file = withContext(Dispatchers.IO) { copyUriToPostCacheFile(context, uri, kind) } ?: return@launch
                    // The resolver's type is preferred; without one, the picked kind chooses the
                    // fallback type.
                    val mime = context.contentResolver.getType(uri) ?: if (kind == "video") "video/mp4" else "image/jpeg"
                    // Photos get null; a video whose length cannot be read also gets null.
                    val seconds = if (kind == "video") withContext(Dispatchers.IO) { videoSeconds(file) } else null
                    // A blank caption is sent as null rather than as an empty string.
                    onUploadPost(file, mime, kind, seconds, caption.ifBlank { null }, channelId)
                }
                composing = false
                picked = null
            },
            onDismiss = { composing = false; picked = null },
        )
    }
    // Open while state names a post whose comments are shown.
    if (state.postCommentsFor != null) {
        PostCommentsSheet(
            state.postComments, state.postCommentsLoading, state.sendingPostComment, onSendPostComment, onOpenPerson, onClosePostComments,
        )
    }
    // Shown while loading too, so the sheet appears before the person's data arrives, with person
    // still null.
    if (state.person != null || state.personLoading) {
        PersonSheet(
            state.person, state.personMessage, onClosePerson, onSendFriendRequest, onAcceptFriendRequest, onRejectFriendRequest,
            onUnfriend, onBlock, onMessagePerson, onCallAt,
        )
    }
    // The sheet is rendered for the current step and closes when the step becomes null.
    state.addEmailStep?.let { step ->
        AddEmailSheet(
            step, state.addEmailLoading, state.addEmailError, state.addEmailPendingEmail, onRequestEmailOtp, onVerifyEmailOtp,
            onSetAccountPassword, onCloseAddEmail,
        )
    }
}

/** Stories: each author's latest photo or video post. */
private fun storyPosts(posts: List<PostDto>) = posts.filter { it.mediaUrl != null && it.user != null }.distinctBy { it.user?.id }

/**
 * Converts milliseconds to whole seconds by truncation, 12345 ms giving 12; runCatching turns any
 * failure, including a bad file or number, into null, and release runs in finally whether or not
 * reading succeeds.
 */
private fun videoSeconds(file: File): Int? = runCatching {
    MediaMetadataRetriever().run {
        try {
            setDataSource(file.path)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()?.let { (it / 1000).toInt() }
        } finally {
            release()
        }
    }
}.getOrNull()

/** The sections of HomeScreen's grid, in order; search, while open, takes the place of the feed. */
internal fun LazyGridScope.homeScreenItems(
    state: HomeUiState,
    onSearchQuery: (String) -> Unit,
    onOpenPerson: (Long) -> Unit,
    onAddFriendFromSearch: (Long) -> Unit,
    onOpenChannel: (Long) -> Unit,
    onOpenSearch: () -> Unit,
    onCloseSearch: () -> Unit,
    onRefresh: () -> Unit,
    onOpenProfile: () -> Unit,
    onFollowChannelFromSearch: (Long) -> Unit,
    onOpenNotifications: () -> Unit,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    onOpenAddEmail: () -> Unit,
    postAsChannelId: MutableState<Long?>,
    onAvailableChange: (Boolean) -> Unit,
    available: Boolean,
    onSendFriendRequestFromSuggestion: (Long) -> Unit,
    onRandomCall: () -> Unit,
    photoIndex: SnapshotStateMap<Long, Int>,
    onStartCall: (HostDto, String) -> Unit,
    chosen: MutableState<HostDto?>,
    openStory: MutableState<PostDto?>,
    onDismissSuggestion: (Long) -> Unit,
    onMoreSuggestedChannels: () -> Unit,
    activePostId: Long?,
    inCall: Boolean,
    onViewPost: (Long) -> Unit,
    onToggleLikePost: (Long, String?) -> Unit,
    onOpenPostComments: (Long) -> Unit,
    context: Context,
    onRepostPost: (Long) -> Unit,
    onToggleFollowAuthor: (Long) -> Unit,
    onDeletePost: (Long) -> Unit,
    onToggleFollowChannel: (Long) -> Unit,
    activeSponsoredKey: String?,
    onAdSeen: (Long) -> Unit,
    onAdTapped: (Long) -> Unit,
    onFollowSuggestedChannel: (Long) -> Unit,
    onPickKind: (String) -> Unit,
    onOpenComposer: () -> Unit,
    onLoadMorePosts: () -> Unit,
    onWatchLive: (Long) -> Unit = {},
) {
    // Spans every column of the current line, making an item full width.
    val full: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(it.maxLineSpan) }
    item("header", full) { with(HomeHeaderItem(state, onRefresh, onOpenProfile, onOpenNotifications)) { Content() } }
    // The availability toggle appears only for a signed-in user who is a host.
    if (state.me?.isHost == true) item("available", full) { AvailabilityRow(available, onAvailableChange) }
    // The search bar stays in the grid while searching so it can still be closed.
    item("search", full) {
        Box(Modifier.padding(horizontal = 12.dp)) {
            HomeSearchBar(state.searchActive, state.searchQuery, onOpenSearch, onSearchQuery, onCloseSearch)
        }
    }
    // Search results replace the rest of the feed; returning here also skips the paging item, so
    // no more posts are loaded while searching.
    if (state.searchActive) {
        homeSearchItems(
            state.searchQuery, state.searchLoading, state.searchPeople, state.searchChannels,
            onOpenPerson, onAddFriendFromSearch, onOpenChannel, onFollowChannelFromSearch,
        )
        return
    }
    // Prompt only for a signed-in user with no email on file.
    if (state.me != null && state.me.email == null) {
        item("add-email", full) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Add an email to keep your account safe.", Modifier.weight(1f), color = Muted)
                TextButton(onClick = onOpenAddEmail) { Text("Add email") }
            }
        }
    }
    item("composer", full) {
        Card(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // When no channel matches, the avatar falls back to the user's own name and photo.
                val channel = state.channels.firstOrNull { it.id == postAsChannelId.value }
                Avatar(channel?.name ?: state.me?.name.orEmpty(), 36.dp, url = channel?.photoUrl ?: state.me?.photoUrl)
                // Tapping the text opens the composer without media, for a text post.
                Text(
                    if (state.uploadingPost) "Posting…" else "What's on your mind?",
                    Modifier.weight(1f).clickable(onClick = onOpenComposer).padding(horizontal = 10.dp, vertical = 8.dp), color = Muted,
                )
                // The kind is set before launching because the result callback receives only the
                // Uri.
                IconButton(onClick = { onPickKind("photo"); launcher.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly)) }) {
                    Icon(Icons.Filled.Photo, "Post a photo", tint = Brand)
                }
                IconButton(onClick = { onPickKind("video"); launcher.launch(PickVisualMediaRequest(PickVisualMedia.VideoOnly)) }) {
                    Icon(Icons.Filled.Videocam, "Post a video", tint = Brand)
                }
            }
        }
    }
    // Built by the same filter StoryViewer receives, so the row and the viewer list the same
    // stories.
    val stories = storyPosts(state.posts)
    if (stories.isNotEmpty()) item("stories", full) { with(HomeStoriesItem(stories, openStory)) { Content() } }
    // Live rows are full width and keyed "live-<id>", which never matches the active-item
    // prefixes.
    items(state.live, key = { "live-${it.id}" }, span = { GridItemSpan(maxLineSpan) }) { LiveNowRow(it) { onWatchLive(it.id) } }
    if (state.hosts.isNotEmpty()) {
        item("hosts-title", full) {
            Row(Modifier.padding(start = 16.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Hosts", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onRandomCall) {
                    Icon(Icons.Filled.Shuffle, null)
                    Text(" Random call")
                }
            }
        }
        val hosts = state.hosts
        // Built once per pass over the whole host list and reused for every host index.
        val host = HostItemContent(hosts, photoIndex, onStartCall, chosen)
        items(
            count = hosts.size,
            key = HostItemKey({ "host-${it.id}" }, hosts),
            span = HostItemSpan({ GridItemSpan(1) }, hosts),
            contentType = HostItemContentType({ "host" }, hosts),
        ) { index -> with(host) { Content(index) } }
    }
    val ads = state.ads
    // The banner needs ads present, enabled and a non-blank unit id.
    if (ads != null && ads.enabled && ads.bannerUnitId.isNotBlank()) {
        item("banner", full) { with(HomeScreenBannerAdItem(ads)) { Content() } }
    }
    if (state.peopleYouMayKnow.isNotEmpty()) {
        item("people-you-may-know", full) {
            with(HomeScreenPeopleYouMayKnowItem(state, onOpenPerson, onSendFriendRequestFromSuggestion, onDismissSuggestion)) { Content() }
        }
    }
    if (state.suggestedChannels.isNotEmpty()) {
        item("suggested-channels", full) {
            with(HomeSuggestedChannelsItem(state, onOpenChannel, onFollowSuggestedChannel, onMoreSuggestedChannels)) { Content() }
        }
    }
    // Posts come in chunks of five, each followed by the next sponsored post while there is one.
    val activeAd = activeSponsoredKey.orEmpty()
    // With 12 posts the chunks hold 5, 5 and 2 posts at indexes 0, 1 and 2; chunk 0 is followed by
    // "sponsored-first" when any sponsored posts exist, chunk 1 by sponsored[1], chunk 2 by
    // sponsored[2] if present, so sponsored[0] is reached only through the first item.
    state.posts.chunked(5).forEachIndexed { chunkIndex, chunk ->
        val post = HomeScreenItemContent(
            chunk, activePostId, inCall, onViewPost, state, onToggleLikePost, onOpenPerson, onOpenPostComments, context,
            onRepostPost, onToggleFollowAuthor, onDeletePost, onOpenChannel, onToggleFollowChannel, openStory,
        )
        // Posts are full width and keyed "post-<id>", the form activeKey parses back into
        // activePostId.
        items(
            count = chunk.size,
            key = PostItemKey({ "post-${it.id}" }, chunk),
            span = HomeScreenItemSpan({ scope, _ -> GridItemSpan(scope.maxLineSpan) }, chunk),
            contentType = HomeScreenItemContentType({ "post" }, chunk),
        ) { index -> with(post) { Content(index) } }
        if (chunkIndex == 0 && state.sponsored.isNotEmpty()) {
            item("sponsored-first", full) {
                with(HomeScreenSponsoredFirstItem(state, activeAd, inCall, onAdSeen, onAdTapped, context, openStory)) { Content() }
            }
        } else {
            state.sponsored.getOrNull(chunkIndex)?.let { ad ->
                item("sponsored-$chunkIndex", full) {
                    with(HomeScreenSponsoredChunkItem(ad, activeAd, chunkIndex, inCall, onAdSeen, onAdTapped, context, openStory)) { Content() }
                }
            }
        }
    }
    // Shown only after loading ends with no posts, so it does not flash during the first load.
    if (state.posts.isEmpty() && !state.loading) item("empty", full) { with(HomeEmptyErrorItem(state)) { Content() } }
    // Present only while another page exists; its effect runs when the item is first composed, as
    // it scrolls into view, and again whenever the post count changes while it stays in view.
    if (state.postsNextPage != null) {
        item("posts-more", full) {
            // Reaching the end of the loaded posts asks for the next page.
            LaunchedEffect(state.posts.size) { onLoadMorePosts() }
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                // The box keeps its padding even with no spinner, so the footer height does not
                // change.
                if (state.postsLoadingMore) CircularProgressIndicator(color = Brand)
            }
        }
    }
}
