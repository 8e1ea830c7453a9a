package com.telmetro.app.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import java.util.Locale

/** The reactions offered in a message's menu; choosing the one already given takes it back. */
private val quickReactions = listOf("❤️", "😂", "😮", "😢", "👍", "🙏")

/** One line of text standing for a message, as a reply quotes it. */
internal fun preview(m: MessageDto): String = when {
    // Checks run top to bottom, and deleted comes first, so a removed photo reads "Message
    // deleted" and not "Photo".
    m.deleted -> "Message deleted"
    m.type == "image" -> "Photo"
    m.type == "voice" -> "Voice message"
    // Uses the attachment's name and falls back to "File" when there is no attachment or the name
    // is null.
    m.type == "file" -> m.attachment?.name ?: "File"
    m.type == "location" -> "Location"
    else -> m.body.orEmpty()
}

/**
 * Gives an empty string for null. Otherwise it gives a separator and the formatted length, which
 * is added straight after "Voice message", so null seconds leave the label as just "Voice
 * message".
 */
private fun duration(seconds: Int?) = seconds?.let { " · " + CallManager.formatDuration(it) }.orEmpty()

/**
 * Locale.US keeps the decimal point a dot in any device language, and five decimals are always
 * shown. For example, 48.8566 and 2.3522 become "48.85660, 2.35220".
 */
private fun coordinates(latitude: Double, longitude: Double) = String.format(Locale.US, "%.5f, %.5f", latitude, longitude)

/**
 * A sent message, mine on the right. A tap opens its photo, file, voice note or place; a long
 * press opens the menu to react, reply, delete mine or report theirs. [readMark] goes under my
 * newest message.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: MessageDto,
    readMark: String?,
    onReply: () -> Unit,
    onReact: (String) -> Unit,
    onDelete: () -> Unit,
    onReport: () -> Unit,
) {
    val mine = message.isMine
    val uriHandler = LocalUriHandler.current
    var menu by remember { mutableStateOf(false) }
    val color = if (mine) Color.White else MaterialTheme.colorScheme.onSurface
    // Picks what a tap opens. A deleted message gets null, so a tap does nothing. A place gets a
    // geo: uri, and any other message gets its attachment url, which is null for plain text.
    val link = when {
        message.deleted -> null
        // The point appears both as the geo target and as the q query. For example, latitude 1.5
        // and longitude 2.0 give "geo:1.5,2.0?q=1.5,2.0".
        message.location != null -> message.location.let { "geo:${it.latitude},${it.longitude}?q=${it.latitude},${it.longitude}" }
        else -> message.attachment?.url
    }
    // The outer column spans the full width, so aligning it to End or Start is what puts mine on
    // the right and theirs on the left.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        Box {
            Column(
                Modifier
                    .widthIn(max = 260.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (mine) brand else MaterialTheme.colorScheme.surface)
                    .combinedClickable(
                        onClick = { link?.let { runCatching { uriHandler.openUri(it) } } },
                        onLongClick = { if (!message.deleted) menu = true },
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // The quote uses the fields carried on replyTo, its own isMine and preview text.
                // It does not use the preview function in this file.
                message.replyTo?.let {
                    Text("${if (it.isMine) "You" else "Them"}: ${it.preview}", color = color.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall, maxLines = 1)
                }
                val attachment = message.attachment
                // The branches are tried in order. An image with no attachment is not caught by
                // the image branch. It falls through to the location check or, failing that, shows
                // its body as text.
                when {
                    message.deleted -> Text("Message deleted", color = color.copy(alpha = 0.7f), fontStyle = FontStyle.Italic)
                    message.type == "image" && attachment != null -> AsyncImage(
                        model = attachment.url, contentDescription = "Photo", contentScale = ContentScale.Crop,
                        modifier = Modifier.size(200.dp).clip(RoundedCornerShape(12.dp)),
                    )
                    // The attachment may be null here. The duration is then empty and the label is
                    // plain "Voice message".
                    message.type == "voice" -> Labelled(Icons.Filled.PlayArrow, "Voice message${duration(attachment?.durationSeconds)}", color)
                    message.type == "file" -> Labelled(Icons.Filled.Description, preview(message), color)
                    // A location is matched by its location field, not by its type, and the
                    // coordinates stand in when it has no label.
                    message.location != null -> Labelled(
                        Icons.Filled.LocationOn,
                        message.location.label ?: coordinates(message.location.latitude, message.location.longitude), color,
                    )
                    else -> Text(message.body.orEmpty(), color = color)
                }
            }
            // The menu sits in the same Box as the bubble, so it opens anchored to the bubble.
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                Row {
                    // Each emoji closes the menu before it is passed to onReact. Whether an emoji
                    // is being added or taken back is left to the caller.
                    quickReactions.forEach { emoji ->
                        Text(emoji, fontSize = 22.sp, modifier = Modifier.clickable { menu = false; onReact(emoji) }.padding(8.dp))
                    }
                }
                DropdownMenuItem(text = { Text("Reply") }, onClick = { menu = false; onReply() })
                // Exactly one of the two items appears: Delete for my messages and Report for
                // theirs.
                if (mine) DropdownMenuItem(text = { Text("Delete") }, onClick = { menu = false; onDelete() })
                else DropdownMenuItem(text = { Text("Report") }, onClick = { menu = false; onReport() })
            }
        }
        val reactions = message.reactions
        // The counts are joined in map order with two spaces between them, so {❤️=2, 👍=1} reads
        // "❤️ 2  👍 1". The row turns brand-coloured when reactions.mine is set.
        if (reactions != null && reactions.counts.isNotEmpty()) {
            Text(
                reactions.counts.entries.joinToString("  ") { (emoji, count) -> "$emoji $count" },
                style = MaterialTheme.typography.bodySmall,
                color = if (reactions.mine != null) brand else muted,
            )
        }
        // A null readMark draws nothing, so only the bubble the caller marks gets a status line.
        readMark?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = muted) }
    }
}

@Composable
private fun Labelled(icon: ImageVector, label: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = color)
        Text(label, color = color, modifier = Modifier.padding(start = 6.dp))
    }
}

/** A message still going out; a failed one shows its error with retry and discard. */
@Composable
internal fun PendingBubble(pending: PendingMessage, onRetry: () -> Unit, onDiscard: () -> Unit) {
    // A pending message is always aligned to the end because only my own sends wait here.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
        Box(
            Modifier
                .widthIn(max = 260.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(brand.copy(alpha = 0.55f))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // This switches on type alone. text holds the file name for a file and the place text
            // for a location, and either may be null.
            when (pending.type) {
                "image" -> Labelled(Icons.Filled.Image, "Photo", Color.White)
                "file" -> Labelled(Icons.Filled.Description, pending.text ?: "File", Color.White)
                "location" -> Labelled(Icons.Filled.LocationOn, pending.text.orEmpty(), Color.White)
                "voice" -> Labelled(Icons.Filled.PlayArrow, "Voice message${duration(pending.durationSeconds)}", Color.White)
                else -> Text(pending.text.orEmpty(), color = Color.White)
            }
        }
        // failed and error are read separately, so a failure with no error text shows "Not sent.".
        if (pending.failed) {
            Text(pending.error ?: "Not sent.", color = danger, style = MaterialTheme.typography.bodySmall)
            Row {
                TextButton(onClick = onRetry) { Text("Retry") }
                TextButton(onClick = onDiscard) { Text("Discard") }
            }
        } else {
            Text("Sending…", color = muted, style = MaterialTheme.typography.labelSmall)
        }
    }
}
