/*
 * Holds the dialogs the chat screen opens: a report form, a plain yes-or-no confirmation, and a
 * profile viewer. Each is an AlertDialog whose buttons and outside taps only call back to the
 * caller. None of them closes itself, so the caller must stop showing the dialog on every
 * callback, usually by clearing its own dialog state. Only ReportDialog keeps state, and that
 * state lives as long as the dialog is composed, so a report opened again starts empty.
 */
package com.telmetro.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.ui.components.Avatar

/** The reasons a report offers: the key sent to the server and the label shown. */
private val reportReasons = listOf(
    "spam" to "Spam",
    "harassment" to "Harassment",
    "inappropriate" to "Inappropriate content",
    "fake_profile" to "Fake profile",
    "scam" to "Scam",
    "other" to "Other",
)

/** Asks for a reason, optional details and whether to block too, then hands them to [onSend]. */
@Composable
internal fun ReportDialog(title: String, onSend: (String, String, Boolean) -> Unit, onDismiss: () -> Unit) {
    // The reason starts as null, and the Send report button stays disabled until one is picked.
    // Picking a reason stores only its key, and that key is passed to onSend.
    var reason by remember { mutableStateOf<String?>(null) }
    // The details are trimmed before sending, so text of only spaces arrives as an empty string.
    var description by remember { mutableStateOf("") }
    var alsoBlock by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            // Scrolls on a small screen, so every row keeps its size.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The whole row selects the reason, not only the radio button, and the row and the
                // button set the same key, so either tap has the same effect.
                reportReasons.forEach { (key, label) ->
                    Row(Modifier.fillMaxWidth().clickable { reason = key }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason == key, onClick = { reason = key })
                        Text(label)
                    }
                }
                // Details are optional. Sending does not check them, so an empty field is allowed.
                OutlinedTextField(description, { description = it }, label = { Text("Details (optional)") })
                // Tapping the label toggles the checkbox too. The row flips the flag, and the
                // checkbox sets it to its new value.
                Row(Modifier.clickable { alsoBlock = !alsoBlock }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = alsoBlock, onCheckedChange = { alsoBlock = it })
                    Text("Also block this person")
                }
            }
        },
        confirmButton = {
            TextButton(enabled = reason != null, onClick = { reason?.let { onSend(it, description.trim(), alsoBlock) } }) {
                Text("Send report")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * The caller supplies the confirm label. Cancel and a tap outside both call onDismiss, so the
 * caller gets one path for "no".
 */
@Composable
internal fun ConfirmDialog(title: String, text: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The other person's profile: their name and photos. */
@Composable
internal fun ProfileDialog(person: PersonDto, onClose: () -> Unit) {
    // The name is the title. When there are no photos, a large avatar with no url stands in for
    // the gallery.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(person.name) },
        text = {
            if (person.photos.isEmpty()) Avatar(person.name, 96.dp, url = null)
            else LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each photo is cropped to fill a 140dp square with rounded corners, and the row
                // scrolls sideways when they don't fit.
                items(person.photos) { photo ->
                    AsyncImage(
                        model = photo.url, contentDescription = person.name, contentScale = ContentScale.Crop,
                        modifier = Modifier.size(140.dp).clip(RoundedCornerShape(12.dp)),
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Close") } },
    )
}
