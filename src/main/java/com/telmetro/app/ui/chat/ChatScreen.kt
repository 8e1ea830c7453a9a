/*
 * Shows one conversation and connects its UI to ChatViewModel. The screen reads a single state
 * flow and sends every user action back as a view model call, never changing message data itself.
 * Local state holds only the draft text, whether the emoji panel is open, which dialog is showing,
 * and an active voice recording. While shown, the screen polls the view model on a fixed interval
 * and reacts to the closed and notice flags in state. It asks for location or microphone
 * permission only when the user picks a feature that needs it. The list puts confirmed messages
 * and pending sends into one keyed sequence and scrolls to the newest row.
 */
package com.telmetro.app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.components.rememberImagePicker
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How often an open thread asks for new messages, typing and read marks. */
private const val POLL_MS = 3_000L

/**
 * The thread that [viewModel] has open: messages with their replies, reactions and read marks,
 * failed sends with retry and discard, the composer with emoji, photo, document, location and
 * voice notes, and the menu to view the profile, report, block or unmatch.
 */
@Composable
fun ChatScreen(viewModel: ChatViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen on each new state the view model emits. All the reads
    // below come from this one snapshot.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // person is null until the conversation loads. The header, menu and dialog titles all allow
    // for that.
    val person = state.conversation?.person
    // rememberSaveable keeps the draft across a rotation or a recreated activity. The other local
    // flags below reset in that case.
    var text by rememberSaveable { mutableStateOf("") }
    var emojiOpen by remember { mutableStateOf(false) }
    // Only one dialog shows at a time, and null means none.
    var dialog by remember { mutableStateOf<ChatDialog?>(null) }
    // This is non-null while recording. It owns the MediaRecorder and its file, and both buttons
    // that clear it also stop or cancel the recording.
    var recording by remember { mutableStateOf<VoiceRecording?>(null) }

    // A system back gesture goes to the same onBack as the arrow button.
    BackHandler(onBack = onBack)
    // The loop is keyed on conversationId. A new id cancels it and starts a fresh one, and leaving
    // the screen cancels it. The delay comes first, so the first poll happens one interval after
    // opening, not at once.
    LaunchedEffect(state.conversationId) {
        while (true) {
            delay(POLL_MS)
            viewModel.poll()
        }
    }
    // Unmatching closes the thread.
    LaunchedEffect(state.closed) { if (state.closed) onBack() }
    // Keyed on the notice text, so each new notice shows once. showSnackbar suspends until the
    // snackbar is dismissed, and only then is the notice cleared. If another notice replaces it
    // while the first is showing, this effect restarts, and the earlier clearNotice call never
    // runs.
    LaunchedEffect(state.notice) {
        state.notice?.let {
            snackbar.showSnackbar(it)
            viewModel.clearNotice()
        }
    }
    // Shows a snackbar directly, without going through view model state. It is used for problems
    // only this screen sees, such as a denied permission, no location, or a failed recording.
    fun say(message: String) { scope.launch { snackbar.showSnackbar(message) } }

    // The picked image's uri goes straight to the view model along with the content resolver, so
    // the view model reads and sends it.
    val pickImage = rememberImagePicker { viewModel.sendImage(context.contentResolver, it) }
    // OpenDocument gives null when the user backs out, so nothing is sent in that case.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.sendFile(context, it) }
    }
    // Fetching the location suspends, so it runs in the screen's coroutine scope. The view model
    // only ever receives plain coordinates.
    fun shareLocation() = scope.launch {
        val here = LocationFetcher.current(context)
        if (here == null) say("Your location isn't available right now.")
        else viewModel.sendLocation(here.latitude, here.longitude)
    }
    // Granting either coarse or fine location is enough, because any true value in the result map
    // counts.
    val askLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) shareLocation() else say("Allow location access to share where you are.")
    }
    // Building a VoiceRecording starts recording at once. If the recorder throws, runCatching
    // turns that into null, and the user sees a message instead of a crash.
    fun startRecording() {
        recording = runCatching { VoiceRecording(context) }.getOrNull()
        if (recording == null) say("Voice recording isn't available.")
    }
    // Recording starts only after the permission dialog is granted. A denial leaves recording
    // null.
    val askMicrophone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else say("Allow the microphone to record a voice note.")
    }

    // imePadding lifts the whole column above the keyboard, so the composer stays in view while
    // typing.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).imePadding()) {
        // Header: back, the other person (tap for the profile), typing mark, menu.
        Row(
            Modifier.fillMaxWidth().background(brandGradient).padding(end = 4.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            // The name area becomes clickable only once the conversation's person has loaded.
            Row(
                Modifier.weight(1f).clickable(enabled = person != null) { viewModel.openProfile() },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Before the conversation loads, the name is empty, the online dot is off and
                // there is no photo url.
                Avatar(person?.name.orEmpty(), 40.dp, online = person?.isOnline == true, url = person?.photoUrl)
                Column(Modifier.padding(start = 10.dp)) {
                    Text(person?.name.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // typing… takes priority over Online. When neither applies, only the name
                    // shows.
                    if (state.typing) Text("typing…", color = Color.White, style = MaterialTheme.typography.bodySmall)
                    else if (person?.isOnline == true) Text("Online", color = Color.White, style = MaterialTheme.typography.bodySmall)
                }
            }
            Box {
                // The menu's open flag is local to this Box, so it is separate from the dialog
                // state above.
                var menu by remember { mutableStateOf(false) }
                // The menu is disabled until the person loads, so report, block and unmatch never
                // open for an unknown person.
                IconButton(onClick = { menu = true }, enabled = person != null) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "More", tint = Color.White)
                }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(text = { Text("View profile") }, onClick = { menu = false; viewModel.openProfile() })
                    // Report(null) reports the person rather than a message, which also changes
                    // the dialog title below.
                    DropdownMenuItem(text = { Text("Report") }, onClick = { menu = false; dialog = ChatDialog.Report(null) })
                    DropdownMenuItem(text = { Text("Block") }, onClick = { menu = false; dialog = ChatDialog.Block })
                    // Unmatch is offered only when the conversation has a matchId.
                    if (state.conversation?.matchId != null) {
                        DropdownMenuItem(text = { Text("Unmatch") }, onClick = { menu = false; dialog = ChatDialog.Unmatch })
                    }
                }
            }
        }

        Box(Modifier.weight(1f)) {
            // Confirmed messages come first and pending ones after them, so a message still going
            // out always sits below every confirmed one.
            val rows = state.messages.map { ChatRow.Sent(it) } + state.pending.map { ChatRow.Waiting(it) }
            val listState = rememberLazyListState()
            // When there are older pages, the load row takes index 0 and shifts every row by one.
            // For example, with 20 rows the last row is at index 1 + 20 - 1 = 20.
            val top = if (state.hasMore) 1 else 0
            // New rows at the bottom scroll into view; older pages added above do not.
            LaunchedEffect(rows.lastOrNull()?.key) { if (rows.isNotEmpty()) listState.scrollToItem(top + rows.size - 1) }
            // Only my newest confirmed message gets a status line. Pending rows are not counted,
            // since they sit in the pending list.
            val newestMine = state.messages.lastOrNull { it.isMine }?.id
            // The order matters. The spinner replaces everything while loading, then an error
            // replaces the list, and only then is the list shown.
            when {
                state.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                state.error != null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error.orEmpty(), color = danger)
                    // Try again reopens the same conversation by id, and it does nothing when
                    // there is no id.
                    TextButton(onClick = { state.conversationId?.let { viewModel.open(it) } }) { Text("Try again") }
                }
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // While an older page loads, a spinner replaces the button, so the request
                    // can't be sent twice from here.
                    if (state.hasMore) item(key = "older") {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            if (state.loadingOlder) CircularProgressIndicator(Modifier.size(24.dp))
                            else TextButton(onClick = { viewModel.loadOlder() }) { Text("Load earlier messages") }
                        }
                    }
                    // Rows are keyed by ChatRow.key, so each bubble keeps its state, such as an
                    // open menu, as rows are added above or below it.
                    items(rows, key = { it.key }) { row ->
                        when (row) {
                            is ChatRow.Sent -> MessageBubble(
                                message = row.message,
                                readMark = if (row.message.id != newestMine) null else when {
                                    // The message id is compared with the other side's read and
                                    // delivered ids, and read is checked first. For example, id 50
                                    // with otherReadId 48 and otherDeliveredId 50 gives
                                    // "Delivered".
                                    row.message.id <= state.otherReadId -> "Seen"
                                    row.message.id <= state.otherDeliveredId -> "Delivered"
                                    else -> "Sent"
                                },
                                onReply = { viewModel.setReply(row.message) },
                                onReact = { viewModel.react(row.message, it) },
                                onDelete = { viewModel.delete(row.message) },
                                onReport = { dialog = ChatDialog.Report(row.message) },
                            )
                            is ChatRow.Waiting -> PendingBubble(
                                pending = row.pending,
                                onRetry = { viewModel.retry(row.pending.clientId) },
                                onDiscard = { viewModel.discard(row.pending.clientId) },
                            )
                        }
                    }
                }
            }
            // The snackbar host is inside the list box, so snackbars appear at the bottom of the
            // messages, above the composer.
            SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
        }

        val conversation = state.conversation
        // When a loaded conversation can't send, the reason replaces the reply bar, composer and
        // emoji panel. While the conversation is still null, the composer shows.
        if (conversation != null && !conversation.canSend) {
            Text(
                conversation.lockedReason ?: "You can't send messages in this conversation.",
                color = muted,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
        } else {
            // The reply bar shows what is being answered. Close calls setReply(null) to drop the
            // reply.
            state.replyTo?.let { reply ->
                Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Replying to: ${preview(reply)}", color = muted, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    IconButton(onClick = { viewModel.setReply(null) }) { Icon(Icons.Filled.Close, contentDescription = "Cancel reply") }
                }
            }
            // recording is a delegated var, so it is copied to a local value to use it as non-null
            // in the lambdas below.
            val voice = recording
            if (voice != null) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Mic, contentDescription = null, tint = danger)
                    Text("Recording…", modifier = Modifier.weight(1f).padding(start = 8.dp))
                    TextButton(onClick = { voice.cancel(); recording = null }) { Text("Cancel") }
                    // recording is cleared before stopping, so the composer comes back at once.
                    // stop gives null when nothing was recorded, and in that case its file is
                    // already gone.
                    IconButton(onClick = {
                        recording = null
                        val seconds = voice.stop()
                        if (seconds == null) say("That recording was too short.") else viewModel.sendVoice(voice.file, seconds)
                    }) { Icon(Icons.Filled.Stop, contentDescription = "Send voice note") }
                }
            } else {
                Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The button toggles the emoji panel drawn below the composer, and the panel
                    // stays open until tapped again.
                    IconButton(onClick = { emojiOpen = !emojiOpen }) { Icon(Icons.Outlined.EmojiEmotions, contentDescription = "Emoji") }
                    Box {
                        var attach by remember { mutableStateOf(false) }
                        IconButton(onClick = { attach = true }) { Icon(Icons.Filled.AttachFile, contentDescription = "Attach") }
                        DropdownMenu(expanded = attach, onDismissRequest = { attach = false }) {
                            DropdownMenuItem(
                                text = { Text("Photo") }, leadingIcon = { Icon(Icons.Filled.Image, null) },
                                onClick = { attach = false; pickImage() },
                            )
                            DropdownMenuItem(
                                text = { Text("Document") }, leadingIcon = { Icon(Icons.Filled.Description, null) },
                                onClick = { attach = false; pickFile.launch(arrayOf("*/*")) },
                            )
                            // If either location permission is already granted, the location is
                            // shared at once. Otherwise both are requested in one prompt.
                            DropdownMenuItem(
                                text = { Text("Location") }, leadingIcon = { Icon(Icons.Filled.LocationOn, null) },
                                onClick = {
                                    attach = false
                                    if (context.granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                        context.granted(Manifest.permission.ACCESS_COARSE_LOCATION)) shareLocation()
                                    else askLocation.launch(arrayOf(
                                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                    ))
                                },
                            )
                        }
                    }
                    // Each keystroke also tells the view model the user is typing.
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it; viewModel.onTyping() },
                        placeholder = { Text("Message") },
                        maxLines = 4,
                        modifier = Modifier.weight(1f),
                    )
                    // An empty or whitespace-only draft shows the mic instead of Send, so blank
                    // text can't be sent from here.
                    if (text.isBlank()) {
                        IconButton(onClick = {
                            if (context.granted(Manifest.permission.RECORD_AUDIO)) startRecording()
                            else askMicrophone.launch(Manifest.permission.RECORD_AUDIO)
                        }) { Icon(Icons.Filled.Mic, contentDescription = "Record voice note") }
                    } else {
                        // The draft is cleared right after it is handed to the view model.
                        IconButton(onClick = { viewModel.sendText(text); text = "" }) {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                        }
                    }
                }
            }
            // Emoji are added at the end of the draft, not at the cursor. Backspace removes one
            // whole character as a person sees it.
            if (emojiOpen) EmojiPanel(onPick = { text += it }, onBackspace = { text = text.dropLastCharacter() })
        }
    }

    // Every dialog callback sets dialog to null before calling the view model, so the dialog
    // closes however the call turns out.
    when (val d = dialog) {
        is ChatDialog.Report -> ReportDialog(
            title = if (d.message == null) "Report ${person?.name.orEmpty()}" else "Report message",
            onSend = { reason, description, alsoBlock ->
                dialog = null
                viewModel.report(reason, description, d.message, alsoBlock)
            },
            onDismiss = { dialog = null },
        )
        ChatDialog.Block -> ConfirmDialog(
            "Block ${person?.name.orEmpty()}?", "They will no longer be able to message or call you.", "Block",
            onConfirm = { dialog = null; viewModel.block() }, onDismiss = { dialog = null },
        )
        ChatDialog.Unmatch -> ConfirmDialog(
            "Unmatch ${person?.name.orEmpty()}?", "This match and its conversation will end.", "Unmatch",
            onConfirm = { dialog = null; viewModel.unmatch() }, onDismiss = { dialog = null },
        )
        null -> Unit
    }
    // The profile dialog is driven by view model state rather than the local dialog, so closing it
    // goes through closeProfile.
    state.profile?.let { ProfileDialog(it.person, onClose = { viewModel.closeProfile() }) }
}

/** The dialogs the chat menu and message menu open. */
private sealed interface ChatDialog {
    /**
     * A null message means the person is reported, not a single message.
     */
    data class Report(val message: MessageDto?) : ChatDialog
    data object Block : ChatDialog
    data object Unmatch : ChatDialog
}

/**
 * True only when the permission is currently granted. Each menu tap checks again.
 */
private fun Context.granted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Drops the last user-perceived character, so a backspace removes a whole emoji. */
private fun String.dropLastCharacter(): String {
    // An empty string is returned unchanged, since there is nothing to drop.
    if (isEmpty()) return this
    // A character instance finds boundaries between characters as a person sees them, so an emoji
    // made of several code units counts as one.
    val breaks = android.icu.text.BreakIterator.getCharacterInstance().also { it.setText(this) }
    // For "hi👍", last() is 4 and preceding(4) is 2, giving "hi". coerceAtLeast(0) keeps the index
    // from going below zero if preceding returns BreakIterator.DONE, which is -1.
    return substring(0, breaks.last().let { breaks.preceding(it) }.coerceAtLeast(0))
}

/** A voice note recorded from the microphone into a file in the cache. */
private class VoiceRecording(context: Context) {
    /**
     * createTempFile picks a unique name in the cache, so recordings never overwrite one another.
     */
    val file: File = File.createTempFile("voice_", ".m4a", context.cacheDir)

    /**
     * The MediaRecorder constructor without a Context is deprecated on newer Android, and the
     * suppression hides that warning.
     */
    @Suppress("DEPRECATION")
    private val recorder = MediaRecorder().apply {
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare and start. Any other order throws IllegalStateException.
        setAudioSource(MediaRecorder.AudioSource.MIC)
        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        setOutputFile(file.absolutePath)
        prepare()
        start()
    }
    /**
     * Properties initialize in order, so startedAt is read only after start() has returned.
     */
    private val startedAt = SystemClock.elapsedRealtime()

    /** Stops and gives the length in whole seconds, or null (and no file) when nothing was recorded. */
    fun stop(): Int? {
        // MediaRecorder.stop throws when no valid audio was captured, for example when it is
        // stopped right after starting. That throw is treated as nothing recorded.
        val ok = runCatching { recorder.stop() }.isSuccess
        // release runs whether or not stop succeeded, so the microphone is freed either way.
        recorder.release()
        if (!ok) file.delete()
        // The length is cut to whole seconds, so 2.9 s gives 2 and a successful stop under one
        // second gives 0, not null.
        return if (ok) ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt() else null
    }

    /**
     * cancel stops the recording and then deletes the file, whatever stop returned.
     */
    fun cancel() {
        stop()
        file.delete()
    }
}
