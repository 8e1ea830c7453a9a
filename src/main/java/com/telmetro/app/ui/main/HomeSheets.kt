/*
 * Draws the home screen's overlays: a person's profile sheet, a post's comment sheet, a
 * full-screen story viewer, the add-email steps, a dialog to choose between an audio and a video
 * call to a host, and the post composer. Each one takes its data from the caller and reports every
 * user action through callbacks. None of them changes shared state, except the composer, which
 * writes the chosen channel into the caller's `MutableState`. Local `remember` state holds only
 * text drafts, the story index and the menu-open flag. The sheets open fully because partial
 * expansion is skipped. Dismissing one only calls `onClose`, so it stays on screen until the
 * caller stops composing it.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import coil.compose.AsyncImage
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.data.api.PostCommentDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.PrimaryButton
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Danger
import com.telmetro.app.ui.theme.Muted

/** Someone's profile sheet: photos, the friend action their status allows, message, call and block. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PersonSheet(
    person: PersonDto?,
    message: String?,
    onClose: () -> Unit,
    onSendFriendRequest: (Long) -> Unit,
    onAccept: (Long) -> Unit,
    onReject: (Long) -> Unit,
    onUnfriend: (Long, String) -> Unit,
    onBlock: (Long, String) -> Unit,
    onMessage: (Long) -> Unit,
    onCallAt: (Long, String, String) -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The content scrolls inside the sheet, so a tall photo plus the buttons still fits on
        // small screens.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // While no person is loaded, the sheet shows either the message or a spinner.
            // `return@Column` then skips the profile content below.
            if (person == null) {
                // A non-null message replaces the spinner. For example, message "Not found" shows
                // red text, and a null message shows a centered spinner.
                message?.let { Text(it, color = Danger) } ?: CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = Brand)
                return@Column
            }
            // Only the first photo is shown. An empty photo list, or a first photo with a null
            // url, falls back to the avatar.
            val photo = person.photos.firstOrNull()?.url
            if (photo != null) {
                // Height is capped at 280dp and the image is cropped to fill the width, so very
                // tall photos do not push the buttons out of view.
                AsyncImage(
                    model = photo, contentDescription = person.name, contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                )
            } else {
                Avatar(person.name, 96.dp, modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            Text(person.name, fontWeight = FontWeight.Bold, fontSize = 22.sp)
            // Once the person has loaded, the message is shown under the name instead of replacing
            // the profile.
            message?.let { Text(it, color = Danger) }
            // The status strings must match exactly. Any other value, including an unknown one,
            // gets the Add friend button. A "pending_received" status with a null
            // `friendRequestId` shows no friend button at all.
            when (person.friendshipStatus) {
                "friends" -> OutlinedButton(onClick = { onUnfriend(person.id, person.name) }, Modifier.fillMaxWidth()) { Text("Unfriend") }
                "pending_sent" -> OutlinedButton(onClick = {}, Modifier.fillMaxWidth(), enabled = false) { Text("Request sent") }
                "pending_received" -> person.friendRequestId?.let { request ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Accept and Reject pass the friend request id, not the person's id.
                        Button(onClick = { onAccept(request) }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Brand)) { Text("Accept") }
                        OutlinedButton(onClick = { onReject(request) }, Modifier.weight(1f)) { Text("Reject") }
                    }
                }
                else -> PrimaryButton("Add friend", onClick = { onSendFriendRequest(person.id) }, isLoading = false)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onMessage(person.id) }, Modifier.weight(1f)) { Text("Message") }
                // The call button always asks for "video". The person's name goes along with the
                // id for the caller's use.
                OutlinedButton(onClick = { onCallAt(person.id, person.name, "video") }, Modifier.weight(1f)) { Text("Video call") }
            }
            // Block is offered for every friendship status.
            TextButton(onClick = { onBlock(person.id, person.name) }) { Text("Block ${person.name}", color = Danger) }
        }
    }
}

/** A post's comments, newest first, with the box to add one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PostCommentsSheet(
    comments: List<PostCommentDto>,
    loading: Boolean,
    sending: Boolean,
    onSend: (String) -> Unit,
    onOpenPerson: (Long) -> Unit,
    onClose: () -> Unit,
) {
    // The draft lives outside the sheet content, so it survives recompositions while this
    // composable stays composed.
    var text by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Text("Comments", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // There is no else branch. Loading wins over empty, so an empty list while loading
            // shows only the spinner. Comments already present still render below the spinner.
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(16.dp), color = Brand)
                comments.isEmpty() -> Text("No comments yet. Be the first.", color = Muted, modifier = Modifier.padding(vertical = 16.dp))
            }
            // The list scrolls on its own within 320dp. Items are keyed by comment id, so ids must
            // be unique in `comments`, or the lazy list fails on a duplicate key.
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                items(comments.size, key = { comments[it].id }) { i ->
                    val c = comments[i]
                    Row(Modifier.padding(vertical = 6.dp)) {
                        // A comment without a user shows an empty name, and tapping its avatar
                        // does nothing.
                        Avatar(c.user?.name.orEmpty(), 32.dp, url = c.user?.photoUrl, modifier = Modifier.clickable { c.user?.let { onOpenPerson(it.id) } })
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(c.user?.name.orEmpty(), fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                            Text(c.body)
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text("Write a comment") })
                // The text is sent as typed and cleared at once, without waiting for the send to
                // succeed. The button is disabled while `sending` or when the text is blank, for
                // example "   ".
                IconButton(onClick = { onSend(text); text = "" }, enabled = !sending && text.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, "Send comment", tint = Brand)
                }
            }
        }
    }
}

/** A story shown full screen; a tap moves to the next one, and the last one closes. */
@Composable
internal fun StoryViewer(stories: List<PostDto>, start: PostDto, onViewPost: (Long) -> Unit, onClose: () -> Unit) {
    // The index is remembered per `start`, so opening a different story resets it. If `start` is
    // not in `stories`, `indexOfFirst` returns -1, which is raised to 0.
    var index by remember(start) { mutableStateOf(stories.indexOfFirst { it.id == start.id }.coerceAtLeast(0)) }
    // If the index is out of range, for example because the list shrank or is empty, the viewer
    // falls back to `start`.
    val post = stories.getOrNull(index) ?: start
    // The effect is keyed on the post id, so `onViewPost` runs once for each story that comes on
    // screen, including the first.
    LaunchedEffect(post.id) { onViewPost(post.id) }
    // A tap anywhere advances. With 3 stories at index 2, `3 < 3` is false, so the tap closes the
    // viewer instead.
    Box(
        Modifier.fillMaxSize().background(Color.Black).clickable { if (index + 1 < stories.size) index++ else onClose() },
    ) {
        val url = post.mediaUrl
        // A "video" media type goes to the video player. Any other type with a url is drawn as an
        // image. With no url, only the black backdrop, header and caption show.
        if (url != null && post.mediaType == "video") PostVideo(url, false, true, null)
        else if (url != null) AsyncImage(model = url, contentDescription = post.caption ?: "Story", modifier = Modifier.fillMaxSize())
        // The header is drawn after the media, so it sits on top in the Box. The close button
        // handles its own tap, so it closes without first advancing.
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(post.user?.name.orEmpty(), 36.dp, url = post.user?.photoUrl)
            Text(post.user?.name.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(start = 8.dp))
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, "Close story", tint = Color.White) }
        }
        post.caption?.let {
            Text(it, color = Color.White, modifier = Modifier.align(Alignment.BottomStart).padding(16.dp))
        }
    }
}

/** Adding an email: the address, then the emailed code, then an optional password. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddEmailSheet(
    step: AddEmailStep,
    loading: Boolean,
    error: String?,
    pendingEmail: String?,
    onRequestCode: (String) -> Unit,
    onVerify: (String) -> Unit,
    onSetPassword: (String, String) -> Unit,
    onClose: () -> Unit,
) {
    // All four fields are remembered at sheet level, so going back and forth between steps keeps
    // what was typed.
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The sheet never moves to the next step on its own. The caller's `step` decides what
            // is drawn, and the buttons only report input upward.
            when (step) {
                AddEmailStep.EMAIL -> {
                    Text("Add your email", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                    OutlinedTextField(
                        email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    )
                    error?.let { Text(it, color = Danger) }
                    // The email is passed as typed, with no format check here. `loading` only
                    // shows progress on the button.
                    PrimaryButton("Send code", onClick = { onRequestCode(email) }, isLoading = loading)
                }
                AddEmailStep.CODE -> {
                    Text("Check your email", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                    // A null `pendingEmail` prints as an empty string in this sentence and in the
                    // later steps.
                    Text("Enter the code we sent to ${pendingEmail.orEmpty()}.", color = Muted)
                    OutlinedTextField(
                        code, { code = it }, Modifier.fillMaxWidth(), label = { Text("Code") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    error?.let { Text(it, color = Danger) }
                    // The numeric keyboard only limits input on screen. The code still reaches
                    // `onVerify` as the raw string.
                    PrimaryButton("Verify", onClick = { onVerify(code) }, isLoading = loading)
                }
                AddEmailStep.PASSWORD -> {
                    Text("Set a password", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                    Text("So you can also sign in with ${pendingEmail.orEmpty()}.", color = Muted)
                    OutlinedTextField(
                        password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                    OutlinedTextField(
                        confirm, { confirm = it }, Modifier.fillMaxWidth(), label = { Text("Confirm password") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                    error?.let { Text(it, color = Danger) }
                    // Both fields are passed on, and whether they match is left to
                    // `onSetPassword`.
                    PrimaryButton("Set password", onClick = { onSetPassword(password, confirm) }, isLoading = loading)
                    // Skip just closes the sheet, leaving the account without a password from this
                    // flow.
                    TextButton(onClick = onClose, Modifier.align(Alignment.CenterHorizontally)) { Text("Skip") }
                }
                AddEmailStep.DONE -> {
                    Text("All set", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                    Text("${pendingEmail.orEmpty()} is on your account.", color = Muted)
                    PrimaryButton("Done", onClick = onClose, isLoading = false)
                }
            }
        }
    }
}

/** Calling a host: audio or video, with the host's rates when [showPrice]. */
@Composable
internal fun CallChoiceDialog(
    host: HostDto,
    showPrice: Boolean,
    intervalSeconds: Int,
    freeCallSeconds: Int,
    onCall: (HostDto, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each button first dismisses the dialog and then starts the call, with "audio" or "video" as
    // the media string. The body text appears only when `freeCallSeconds` is positive. For
    // example, 30 gives "Your first 30 seconds are free."
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Call ${host.name}") },
        text = { if (freeCallSeconds > 0) Text("Your first $freeCallSeconds seconds are free.") },
        dismissButton = {
            OutlinedButton(onClick = { onDismiss(); onCall(host, "audio") }) {
                // Audio sits in the dismiss slot and video in the confirm slot, so video is the
                // filled, primary choice. Each label is built from `showPrice`, the host and
                // `intervalSeconds`.
                with(CallChoiceAudioButtonContent(showPrice, host, intervalSeconds)) { Content() }
            }
        },
        confirmButton = {
            Button(onClick = { onDismiss(); onCall(host, "video") }, colors = ButtonDefaults.buttonColors(containerColor = Brand)) {
                with(CallChoiceVideoButtonContent(showPrice, host, intervalSeconds)) { Content() }
            }
        },
    )
}

/** Writing a post: as myself or one of my channels, text with a background style, or the picked photo or video. */
@Composable
internal fun PostComposerDialog(
    channels: List<ChannelDto>,
    postAsChannelId: MutableState<Long?>,
    mediaKind: String?,
    onDropMedia: () -> Unit,
    onPost: (caption: String, style: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The caption and style are local drafts, and the style starts as "plain".
    var caption by remember { mutableStateOf("") }
    var style by remember { mutableStateOf("plain") }
    val pickerOpen = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Create post") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The picker only appears when the user has channels. Otherwise the caller's
                // `postAsChannelId` is left as it is.
                if (channels.isNotEmpty()) {
                    Box {
                        TextButton(onClick = { pickerOpen.value = true }) {
                            // The label shows the name of the channel whose id matches. A null id,
                            // or an id not in `channels`, shows "Profile".
                            Text("Post as: " + (channels.firstOrNull { it.id == postAsChannelId.value }?.name ?: "Profile"))
                        }
                        DropdownMenu(expanded = pickerOpen.value, onDismissRequest = { pickerOpen.value = false }) {
                            // The menu gets the caller's `MutableState` and the open flag, so a
                            // pick writes directly into the caller's selection.
                            PostAsChannelMenuContent(channels, postAsChannelId, pickerOpen)
                        }
                    }
                }
                OutlinedTextField(caption, { caption = it }, Modifier.fillMaxWidth(), placeholder = { Text("What's on your mind?") })
                // When media is attached, the style chips are hidden. `onPost` still receives the
                // last chosen style, or "plain".
                if (mediaKind != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Any kind other than "video" is labelled as a photo.
                        Text(if (mediaKind == "video") "Video attached" else "Photo attached", Modifier.weight(1f))
                        IconButton(onClick = onDropMedia) { Icon(Icons.Filled.Close, "Remove attachment") }
                    }
                } else {
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The chip order follows the key order of `TextPostStyles`. Labels
                        // capitalise the first letter, so "plain" shows as "Plain".
                        TextPostStyles.keys.forEach { key ->
                            FilterChip(selected = style == key, onClick = { style = key }, label = { Text(key.replaceFirstChar(Char::uppercase)) })
                        }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onPost(caption, style) }, colors = ButtonDefaults.buttonColors(containerColor = Brand)) { Text("Post") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
