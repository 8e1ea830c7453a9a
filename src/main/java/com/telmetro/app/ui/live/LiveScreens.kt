/*
 * Runs the two live-stream screens over WebRTC, driven by LiveViewModel's phase. GoLiveScreen
 * checks camera and microphone permission and creates a broadcasting LiveSession, then asks the
 * view model to start. When the WHIP URL arrives it connects, with WhipExchange writing the
 * session string into whipSession. WatchLiveScreen asks the view model to watch a stream, and once
 * a WHEP URL arrives it connects a viewing session and shows the remote track. The two screens
 * share the listener bridge, the ICE server conversion, the header, chat and video views, and each
 * screen has disposables keyed on its session.
 */
package com.telmetro.app.ui.live

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.IceServerDto
import com.telmetro.app.data.api.LiveCommentDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.CallBackgroundTop
import com.telmetro.app.ui.theme.Danger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import com.telmetro.app.call.SinkVideo
import org.webrtc.VideoTrack

/** A choice in the "go live as" row: my profile or one of my channels. */
@Composable
internal fun AsChip(label: String, photoUrl: String?, selected: Boolean, onClick: () -> Unit) {
    // The chip's avatar is built from the same label and photo URL as the chip, and its label text
    // is white to read on the dark background.
    FilterChip(
        selected, onClick, label = { Text(label) }, leadingIcon = { Avatar(label, 24.dp, url = photoUrl) },
        colors = FilterChipDefaults.filterChipColors(labelColor = Color.White),
    )
}

/** A text field readable on the live screens' dark background. */
@Composable
private fun liveFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White, unfocusedTextColor = Color.White, cursorColor = Color.White,
    focusedBorderColor = Color.White, unfocusedBorderColor = Color.White.copy(alpha = 0.6f),
    focusedLabelColor = Color.White, unfocusedLabelColor = Color.White.copy(alpha = 0.8f),
    focusedPlaceholderColor = Color.White.copy(alpha = 0.8f), unfocusedPlaceholderColor = Color.White.copy(alpha = 0.8f),
)

/** The server's ICE servers as WebRTC takes them; an entry without urls is left out. */
internal fun List<IceServerDto>.toIceServers(): List<PeerConnection.IceServer> =
    filter { it.urls.isNotEmpty() }.map { server ->
        PeerConnection.IceServer.builder(server.urls).apply {
            // Username and password are set only when present, so an entry without them is built
            // from its URLs alone.
            server.username?.let { setUsername(it) }
            server.credential?.let { setPassword(it) }
        }.createIceServer()
    }

/** Forwards the session's connection to the ViewModel, on the main thread. */
private fun LiveSession.report(scope: kotlinx.coroutines.CoroutineScope, onConnected: () -> Unit, onFailed: () -> Unit, onVideo: (VideoTrack) -> Unit = {}) {
    // Assigns the session's single listener, so each call replaces the one before. Every callback
    // is launched in the given scope rather than run on the thread that reported it.
    listener = object : LiveSession.Listener {
        // The broadcaster does not pass onVideo, so its remote-video callback does nothing.
        override fun onRemoteVideo(track: VideoTrack) { scope.launch { onVideo(track) } }
        override fun onConnected() { scope.launch { onConnected() } }
        override fun onFailed() { scope.launch { onFailed() } }
    }
}

/** Go live as myself or one of [channels]; then the live room with its controls; then the summary. */
@Composable
fun GoLiveScreen(viewModel: LiveViewModel, channels: List<ChannelDto>, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }
    var notice by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState rather than a delegate, so the chip builders can both read and set
    // it. Null means going live as my profile.
    val channelId = remember { mutableStateOf<Long?>(null) }
    // WhipExchange fills this in during connect, and both the finish click and the broadcast
    // disposable read it later.
    val whipSession = remember { mutableStateOf("") }
    var session by remember { mutableStateOf<LiveSession?>(null) }
    var muted by remember { mutableStateOf(false) }
    BackHandler(onBack = onBack)
    // Keyed on the view model, so every entry starts from a fresh state, and a new view model
    // resets again.
    LaunchedEffect(viewModel) { viewModel.reset() }
    // The session is created before startBroadcast, so it already exists when the WHIP URL arrives
    // and the publish effect can run.
    val start = {
        notice = null
        session = LiveSession(context, broadcaster = true)
        viewModel.startBroadcast(title, channelId.value)
    }
    // Only when every requested permission is granted does start run; if any is refused, the form
    // shows the notice.
    val permissions = rememberLauncherForActivityResult(RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) start() else notice = "Allow the camera and microphone to go live."
    }
    // Keyed on session, so a new session disposes the effect for the previous one.
    DisposableEffect(session) { LiveSessionDisposable(session) }
    // rememberUpdatedState lets the disposable, keyed only on the view model, read the latest URL
    // and session string when it is disposed, not the values from the first composition.
    val currentWhipUrl = rememberUpdatedState(state.whipUrl)
    val currentWhipSession = rememberUpdatedState(whipSession.value)
    DisposableEffect(viewModel) { LiveBroadcastDisposable(viewModel, currentWhipUrl, currentWhipSession) }
    // Publish once the server has given the WHIP URL.
    LaunchedEffect(session, state.whipUrl) {
        // The effect does nothing until both a session and a WHIP URL exist. It restarts when
        // either one changes.
        val live = session ?: return@LaunchedEffect
        val url = state.whipUrl ?: return@LaunchedEffect
        // The listener is set before connect, so it is already in place when the connection
        // reports.
        live.report(scope, viewModel::onPublishing, { viewModel.fail("The live stream lost its connection.") })
        try {
            // WhipExchange's exchange is passed as the offer-to-answer step, and it records the
            // session string in whipSession.
            live.connect(state.iceServers.toIceServers(), WhipExchange(url, whipSession)::exchange)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.fail(e.message ?: "Could not go live.")
        }
    }

    Column(Modifier.fillMaxSize().background(CallBackgroundTop)) {
        // While live, the header counts viewers, for example "LIVE · 12 watching"; in every other
        // phase it reads "Go live".
        LiveHeader(if (state.phase == LivePhase.LIVE) "LIVE · ${state.viewersCount} watching" else "Go live", onBack)
        when (state.phase) {
            // The ERROR phase shows the same form as IDLE, so the user can try again with the
            // error shown above the button.
            LivePhase.IDLE, LivePhase.ERROR -> Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true, colors = liveFieldColors())
                Text("Go live as", color = Color.White)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The first chip stands for my profile, and it writes into channelId.
                    item { MyProfileItem(channelId)(this) }
                    // Channels are listed by index, and each key comes from the channel's id.
                    // ChannelItemNullContentType gives every channel the same content type.
                    items(
                        channels.size,
                        key = ChannelItemKey({ (it as ChannelDto).id }, channels),
                        contentType = ChannelItemContentType(ChannelItemNullContentType, channels),
                    ) { ChannelItemContent(channels, channelId)(this, it) }
                }
                (notice ?: state.error)?.let { Text(it, color = Danger) }
                // When both permissions are already granted, start runs at once; otherwise both
                // are requested together, and the result callback decides.
                Button(
                    onClick = {
                        val needed = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        if (needed.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) start()
                        else permissions.launch(needed)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Brand),
                ) { Text("Start live") }
            }
            LivePhase.STARTING -> Waiting("Starting…")
            LivePhase.LIVE -> {
                // The preview shows only when the session has a local video track.
                val live = session
                val preview = live?.localVideoTrack
                if (live != null && preview != null) LiveVideo(live, preview, "My camera", Modifier.fillMaxWidth().height(160.dp))
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The flag flips first and the microphone follows it. Example: muted false
                    // becomes true, which calls setMicrophoneEnabled(false).
                    IconButton(onClick = { muted = !muted; live?.setMicrophoneEnabled(!muted) }) {
                        Icon(if (muted) Icons.Filled.MicOff else Icons.Filled.Mic, if (muted) "Unmute" else "Mute", tint = Color.White)
                    }
                    IconButton(onClick = { live?.switchCamera() }) {
                        Icon(Icons.Filled.Cameraswitch, "Switch camera", tint = Color.White)
                    }
                    Box(Modifier.weight(1f))
                    // A new click object is built on each recomposition, so it holds the whipUrl
                    // and session current at that time.
                    Button(
                        onClick = FinishLiveClick(scope, state.whipUrl, live, viewModel, whipSession),
                        colors = ButtonDefaults.buttonColors(containerColor = Danger),
                    ) { Text("End live") }
                }
                // The chat takes all the height left below the controls.
                LiveChat(state.comments, viewModel::sendComment, Modifier.weight(1f))
            }
            // After the broadcast ends, the summary's post and Done buttons replace the controls.
            LivePhase.ENDED -> LiveSummary(state, viewModel::postLive, onBack)
        }
    }
}

/** Someone's live stream: their video, the viewers, the comments; it ends when the server ends it. */
@Composable
fun WatchLiveScreen(viewModel: LiveViewModel, streamId: Long, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var session by remember { mutableStateOf<LiveSession?>(null) }
    var video by remember { mutableStateOf<VideoTrack?>(null) }
    BackHandler(onBack = onBack)
    // Keyed on streamId, so a different stream starts a new watch.
    LaunchedEffect(streamId) { viewModel.watch(streamId) }
    // Leaving the screen, or swapping the view model, tells the view model to leave the stream.
    DisposableEffect(viewModel) { onDispose { viewModel.leave() } }
    // Keyed on session, so clearing or replacing the session disposes the effect for the old one.
    DisposableEffect(session) { LiveWatchDisposable(session) }
    // Play once the server has given the WHEP URL; the session closes when the stream ends.
    LaunchedEffect(state.whepUrl) {
        val url = state.whepUrl ?: return@LaunchedEffect
        // The session is stored before connect, so the session-keyed disposable already covers it
        // while the connection is set up.
        val watching = LiveSession(context, broadcaster = false).also { session = it }
        // The viewer passes onVideo, so the remote track lands in video and the LIVE branch can
        // draw it.
        watching.report(scope, viewModel::onWatching, { viewModel.fail("The live stream lost its connection.") }) { video = it }
        try {
            // Each offer goes to the WHEP URL through exchangeSdp, and that exchange supplies the
            // answer.
            watching.connect(state.iceServers.toIceServers()) { offer -> LiveSession.exchangeSdp(url, offer) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.fail(e.message ?: "Could not play this live stream.")
        }
    }
    // On ENDED or ERROR the session and track are dropped, which disposes the session's effect and
    // removes the video from the screen.
    LaunchedEffect(state.phase) {
        if (state.phase == LivePhase.ENDED || state.phase == LivePhase.ERROR) {
            session = null
            video = null
        }
    }

    val stream = state.stream
    Column(Modifier.fillMaxSize().background(CallBackgroundTop)) {
        // The header uses the channel's name first, then the user's name, then "Live".
        LiveHeader(stream?.channel?.name ?: stream?.user?.name ?: "Live", onBack)
        when (state.phase) {
            LivePhase.IDLE, LivePhase.STARTING -> Waiting("Joining…")
            LivePhase.LIVE -> {
                // Null parts are left out. Example: title "Q&A" with 5 viewers gives "Q&A · 5
                // watching", and no title gives "5 watching".
                Text(
                    listOfNotNull(stream?.title, "${state.viewersCount} watching").joinToString(" · "),
                    Modifier.padding(horizontal = 16.dp), color = Color.White,
                )
                val live = session
                val track = video
                // The video waits for both the session and the first remote track.
                if (live != null && track != null) LiveVideo(live, track, "Live video", Modifier.fillMaxWidth().height(160.dp))
                LiveChat(state.comments, viewModel::sendComment, Modifier.weight(1f))
            }
            LivePhase.ENDED -> Waiting("This live stream has ended.", spinner = false)
            // The view model's error is shown when there is one; otherwise a default text is
            // shown.
            LivePhase.ERROR -> Waiting(state.error ?: "Could not play this live stream.", spinner = false)
        }
    }
}

@Composable
private fun LiveHeader(title: String, onBack: () -> Unit) {
    // statusBarsPadding keeps the back arrow and title clear of the status bar, and the title is
    // cut to one line.
    Row(Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun Waiting(text: String, spinner: Boolean = true) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (spinner) CircularProgressIndicator(color = Color.White)
        Text(text, Modifier.padding(top = 12.dp), color = Color.White)
    }
}

/** The comments of the live stream, newest last, and the box to send one. */
@Composable
private fun LiveChat(comments: List<LiveCommentDto>, onSend: (String) -> Unit, modifier: Modifier) {
    // The draft text is local to the chat and starts empty each time the chat enters composition.
    var text by remember { mutableStateOf("") }
    Column(modifier.padding(horizontal = 12.dp)) {
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Comments are listed by index, with each key from the comment's id, and all share one
            // content type.
            items(
                comments.size,
                key = ChatItemKey({ (it as LiveCommentDto).id }, comments),
                contentType = ChatItemContentType(ChatItemNullContentType, comments),
            ) { i ->
                val comment = comments[i]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(comment.userName, 28.dp, url = comment.userPhotoUrl)
                    Text(comment.userName, Modifier.padding(start = 6.dp), color = Color.White, fontWeight = FontWeight.Bold)
                    Text(comment.body, Modifier.padding(start = 6.dp), color = Color.White)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text("Comment") }, singleLine = true, colors = liveFieldColors())
            // Sends the current text and then clears the field, so the same text is not sent twice
            // by a second tap.
            IconButton(onClick = { onSend(text); text = "" }) { Icon(Icons.AutoMirrored.Filled.Send, "Send", tint = Color.White) }
        }
    }
}

/** After my broadcast: how it went, and posting it with a caption. */
@Composable
private fun LiveSummary(state: LiveUiState, onPost: (String) -> Unit, onDone: () -> Unit) {
    // The caption is local, and the peak and duration lines show only once an end summary has
    // arrived.
    var caption by remember { mutableStateOf("") }
    val summary = state.endSummary
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Your live stream ended", color = Color.White, fontWeight = FontWeight.Bold)
        if (summary != null) {
            Text("Peak viewers: ${summary.peakViewers}", color = Color.White)
            Text("Duration: ${CallManager.formatDuration(summary.durationSeconds)}", color = Color.White)
        }
        // IDLE and ERROR both show the caption form, with ERROR adding its message; POSTING shows
        // a spinner, and DONE shows a confirmation.
        when (state.postState) {
            PostLiveState.DONE -> Text("Posted to your feed", color = Color.White)
            PostLiveState.POSTING -> CircularProgressIndicator(color = Color.White)
            PostLiveState.IDLE, PostLiveState.ERROR -> {
                OutlinedTextField(caption, { caption = it }, Modifier.fillMaxWidth(), label = { Text("Caption") }, colors = liveFieldColors())
                state.postError?.let { Text(it, color = Danger) }
                Button(onClick = { onPost(caption) }, colors = ButtonDefaults.buttonColors(containerColor = Brand)) { Text("Post live") }
            }
        }
        // Done shows in every post state, so the user can leave without posting.
        Button(onClick = onDone) { Text("Done") }
    }
}

/** A live video track, drawn as a call's is. */
@Composable
private fun LiveVideo(session: LiveSession, track: VideoTrack, description: String, modifier: Modifier) =
    SinkVideo(track, description, modifier, { session.addSink(track, it) }, { session.removeSink(track, it) })
