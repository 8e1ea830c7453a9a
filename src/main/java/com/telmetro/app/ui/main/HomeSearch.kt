/*
 * Builds the home screen's search UI: a pill-shaped bar that switches between a tappable prompt
 * and a live text field, and lazy-grid entries that render people and channel results.
 * HomeSearchBar keeps its own TextFieldValue and reports each edit upward through onQueryChange,
 * while the caller owns the active flag and the query string; effects reset the local text when
 * the caller clears the query or deactivates the bar. homeSearchItems takes the query, both result
 * lists and a loading flag and emits full-width headers and cards. Each card routes taps to
 * id-based callbacks through the shared ResultCard frame and ResultAction button.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted

import kotlinx.coroutines.delay

/**
 * While active is false the bar shows only a prompt and reports taps through onOpen; the field
 * appears only once the caller passes active = true.
 */
@Composable
internal fun HomeSearchBar(
    active: Boolean,
    query: String,
    onOpen: () -> Unit,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    // The same remembered requester is attached to the field and used by both the retry loop and
    // the click handler.
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // A local TextFieldValue keeps cursor and selection, which a plain String could not. It is
    // never seeded from query, so a non-empty query at first composition does not appear in the
    // field.
    val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    // Reruns whenever query changes, but only the case where the caller empties query while the
    // field still holds text is handled. For example, a reset from "ann" to "" wipes the field;
    // non-empty queries are never copied in.
    LaunchedEffect(query) {
        if (query.isEmpty() && textFieldValue.value.text.isNotEmpty()) {
            textFieldValue.value = TextFieldValue("")
        }
    }
    // Updated by onFocusChanged on the field; it lets the retry loop below stop early.
    val isFocused = remember { mutableStateOf(false) }
    // Keyed on active. Deactivating clears the text and the focus flag, and activating tries to
    // move focus into the field.
    LaunchedEffect(active) {
        if (!active) {
            textFieldValue.value = TextFieldValue("")
            isFocused.value = false
        } else {
            // Makes up to 20 attempts 80 ms apart (about 1.6 s) because the field only enters
            // composition after active turns true, so an early requestFocus can throw; runCatching
            // absorbs that. Once focused, continue skips the remaining iterations without
            // delaying.
            for (i in 0..19) {
                if (isFocused.value) continue
                delay(80)
                runCatching { focusRequester.requestFocus() }
            }
            // The keyboard is shown only if focus was actually gained; if all 20 attempts fail,
            // nothing more happens. The controller can be null, hence the safe call.
            if (isFocused.value) keyboard?.show()
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(50),
                ambientColor = brand,
                spotColor = brand,
            )
            .clip(RoundedCornerShape(50))
            .background(brandGradient)
            .clickable {
                // Tapping the collapsed bar asks the caller to open it. Tapping the open bar
                // around the field refocuses it and brings the keyboard back, for example after
                // the user dismissed it.
                if (!active) {
                    onOpen()
                } else {
                    runCatching { focusRequester.requestFocus() }
                    keyboard?.show()
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        if (!active) {
            Text(
                "Search friends, channels, ID or email",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Returning early keeps the text field, the close icon and the focusRequester
            // attachment out of composition while the bar is inactive.
            return@Row
        }
        BasicTextField(
            value = textFieldValue.value,
            onValueChange = { value ->
                val trimmed = if (value.text.length > 120) {
                    value.copy(text = value.text.take(120))
                } else {
                    value
                }
                textFieldValue.value = trimmed
                onQueryChange(trimmed.text)
            },
            textStyle = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            cursorBrush = SolidColor(Color.White),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onQueryChange(textFieldValue.value.text) }),
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused.value = it.isFocused },
            decorationBox = { inner ->
                Box {
                    // The placeholder is drawn before inner so the typed text and cursor sit on
                    // top; it shows only while the field is empty.
                    if (textFieldValue.value.text.isEmpty()) {
                        Text(
                            "Type a name, ID, email or channel",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 16.sp,
                            maxLines = 1,
                        )
                    }
                    inner()
                }
            },
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            Icons.Filled.Close,
            contentDescription = if (textFieldValue.value.text.isEmpty()) "Close search" else "Clear",
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .clickable {
                    // The icon has two roles. With text present, it clears both the local field
                    // and the caller's query; when the field is already empty, it closes search.
                    // Closing a non-empty search therefore takes two taps.
                    if (textFieldValue.value.text.isEmpty()) {
                        onClose()
                    } else {
                        textFieldValue.value = TextFieldValue("")
                        onQueryChange("")
                    }
                },
            tint = Color.White,
        )
    }
}

// ─── Search ──────────────────────────────────────────────────────────────────
internal fun LazyGridScope.homeSearchItems(
    query: String,
    loading: Boolean,
    people: List<BriefPersonDto>,
    channels: List<ChannelDto>,
    onOpenPerson: (Long) -> Unit,
    onAddFriend: (Long) -> Unit,
    onOpenChannel: (Long) -> Unit,
    onFollowChannel: (Long) -> Unit,
) {
    // Whitespace-only queries count as empty, so "  " shows the hint. The trimmed text is also
    // what gets quoted in the no-results message.
    val trimmed = query.trim()
    if (trimmed.isEmpty()) {
        // Every entry spans maxLineSpan, so each hint, header and card fills a whole row whatever
        // the grid's column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                "Start typing to search by name, ID, email, or open a channel.",
                color = muted,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(vertical = 24.dp),
            )
        }
        return
    }

    if (people.isNotEmpty()) {
        searchHeader("People")
        // Keys carry a type prefix so a person and a channel sharing a numeric id stay distinct in
        // the shared grid.
        items(people, key = { "search-person-${it.id}" }, span = { GridItemSpan(maxLineSpan) }) { person ->
            SearchPersonRow(
                person = person,
                onOpen = { onOpenPerson(person.id) },
                onAdd = { onAddFriend(person.id) },
            )
        }
    }

    if (channels.isNotEmpty()) {
        searchHeader("Channels")
        items(channels, key = { "search-channel-${it.id}" }, span = { GridItemSpan(maxLineSpan) }) { channel ->
            SearchChannelRow(
                channel = channel,
                onOpen = { onOpenChannel(channel.id) },
                onFollow = { onFollowChannel(channel.id) },
            )
        }
    }

    // The single placeholder appears only when both lists are empty. It shows a spinner while
    // loading and the not-found message otherwise; once any results exist, loading is not shown.
    if (people.isEmpty() && channels.isEmpty()) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
                if (loading) CircularProgressIndicator(color = brand)
                else Text("No friends or channels found for “$trimmed”", color = muted)
            }
        }
    }
}

/**
 * Called only for sections that have results, so an empty section gets no title.
 */
private fun LazyGridScope.searchHeader(title: String) {
    item(span = { GridItemSpan(maxLineSpan) }) {
        Text(
            title,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 4.dp, top = 8.dp),
        )
    }
}

/**
 * Clipping comes before background and border so both follow the 18 dp rounded shape. The whole
 * card is clickable, and content runs in RowScope so rows can use weight.
 */
@Composable
private fun ResultCard(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                Brush.linearGradient(
                    colors = listOf(
                        brand.copy(alpha = 0.3f),
                        Color(0xFFFF6A3D).copy(alpha = 0.3f),
                    ),
                ),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Filled buttons use the brand gradient with white text, and unfilled ones a faint brand tint.
 * Unfilled text turns muted when enabled is false.
 */
@Composable
private fun ResultAction(text: String, filled: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .then(if (filled) Modifier.background(brandGradient) else Modifier.background(brand.copy(alpha = 0.1f)))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (filled) Color.White else if (enabled) brand else muted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

@Composable
private fun SearchPersonRow(person: BriefPersonDto, onOpen: () -> Unit, onAdd: () -> Unit) {
    ResultCard(onClick = onOpen) {
        Avatar(person.name, size = 50.dp, online = person.isOnline, url = person.photoUrl)
        Spacer(Modifier.width(12.dp))
        // A weight of 1 gives the leftover width to the text column, so the avatar and action
        // button keep their sizes.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    person.name,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (person.isVerified) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Filled.Verified, contentDescription = "Verified", modifier = Modifier.size(16.dp), tint = brand)
                }
            }
            // The subtitle joins only the parts that exist: accountNumber 1024 with 3 mutual
            // friends gives "ID 1024 · 3 mutual". With no account number and zero mutual friends,
            // no subtitle line is drawn.
            val subtitle = listOfNotNull(
                person.accountNumber?.let { "ID $it" },
                person.mutualFriendsCount.takeIf { it > 0 }?.let { "$it mutual" },
            ).joinToString(" · ")
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = muted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
        Spacer(Modifier.width(8.dp))
        // Statuses are matched as raw strings, and any other value, including an unrecognised
        // status, falls to "Add friend". "Friends" and "Respond" reuse onOpen, and "Requested" is
        // disabled with an empty handler.
        when (person.friendshipStatus) {
            "friends" -> ResultAction("Friends", filled = false, onClick = onOpen)
            "pending_sent" -> ResultAction("Requested", filled = false, enabled = false, onClick = {})
            "pending_received" -> ResultAction("Respond", filled = false, onClick = onOpen)
            else -> ResultAction("Add friend", filled = true, onClick = onAdd)
        }
    }
}

@Composable
private fun SearchChannelRow(channel: ChannelDto, onOpen: () -> Unit, onFollow: () -> Unit) {
    ResultCard(onClick = onOpen) {
        // The 54 dp box minus 3 dp padding on each side leaves 48 dp, matching the avatar size
        // inside the 2 dp gradient ring.
        Box(
            modifier = Modifier
                .size(54.dp)
                .border(2.dp, brandGradient, CircleShape)
                .padding(3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Avatar(channel.name, size = 48.dp, url = channel.photoUrl)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The category is dropped when null or blank, so a null category with 12 followers
            // gives "12 followers". The follower count is always present, so this line is always
            // shown.
            val subtitle = listOfNotNull(
                channel.category?.takeIf { !it.isBlank() },
                "${channel.followersCount} followers",
            ).joinToString(" · ")
            Text(subtitle, color = muted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
        Spacer(Modifier.width(8.dp))
        // Ownership is checked first, so an owned channel shows "Yours" and opens regardless of
        // following. "Following" calls the same onFollow as "Follow".
        when {
            channel.isOwner -> ResultAction("Yours", filled = false, onClick = onOpen)
            channel.following -> ResultAction("Following", filled = false, onClick = onFollow)
            else -> ResultAction("Follow", filled = true, onClick = onFollow)
        }
    }
}
