/*
 * Renders the matches tab from the view model's state flow. While the state holds an opened
 * person, only that person's full-screen details are shown, with actions chosen by match and like
 * status. Otherwise it shows a three-column grid with a header, an optional tappable message, a
 * likes-received card, and then a loader, an empty hint or the match tiles. User actions are
 * forwarded to the view model, whose updated state is collected here and recomposes the screen.
 * LikesCard and MatchTile are private building blocks of the grid.
 */
package com.telmetro.app.ui.matches

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.LikesReceivedResponse
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.discover.PersonDetailsScreen
import com.telmetro.app.ui.discover.SwipeButtons
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted

@Composable
fun MatchesScreen(
    viewModel: MatchesViewModel,
    onOpenChat: (Long) -> Unit,
    onUpgrade: () -> Unit = {}
) {
    // collectAsState subscribes to the view model's state, so each new value recomposes the screen
    // and every branch below reads the same snapshot s.
    val s by viewModel.state.collectAsState()
    // Keyed on Unit, the refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Full-screen person sheet.
    val opened = s.person
    // Copying s.person into a local val lets the compiler smart-cast it to non-null inside this
    // branch.
    if (opened != null) {
        val person = opened.person
        // This flag is remembered only while the details branch is composed, so closing the person
        // discards a pending confirmation instead of carrying it into the next person opened.
        var confirmUnmatch by remember { mutableStateOf(false) }
        PersonDetailsScreen(
            person = person,
            onBack = viewModel::closePerson,
            actions = {
                when {
                    // The order of cases matters: an existing match takes priority, so a matched
                    // person always gets Unmatch. An unmatched person who is not yet liked gets
                    // swipe buttons wired to pass, like(id, true) and like(id). Anyone else only
                    // sees a note.
                    opened.matchId != null -> OutlinedButton(
                        onClick = { confirmUnmatch = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) { Text("Unmatch") }
                    !opened.liked -> SwipeButtons(
                        true,
                        { viewModel.pass(person.id) },
                        { viewModel.like(person.id, true) },
                        { viewModel.like(person.id) },
                    )
                    else -> Text("You liked ${person.name}.", color = muted)
                }
            }
        )

        // Rechecking matchId keeps the dialog tied to a matched person, even if the flag is still
        // set when the state changes.
        if (confirmUnmatch && opened.matchId != null) {
            AlertDialog(
                onDismissRequest = { confirmUnmatch = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmUnmatch = false
                        viewModel.unmatch(opened.matchId, person.name)
                    }) { Text("Unmatch") }
                },
                dismissButton = {
                    TextButton(onClick = { confirmUnmatch = false }) { Text("Cancel") }
                },
                title = { Text("Unmatch ${person.name}?") },
                text = {
                    Text("This removes the conversation from your inbox. You will need to match again before talking again.")
                },
            )
        }
        // Returning early means the grid is not composed at all while a person is open. It only
        // comes back once the state's person is null again, for example after closePerson.
        return
    }

    Box(Modifier.fillMaxSize()) {
        // The fixed three columns hold one match tile per cell. Rows built with
        // GridItemSpan(maxLineSpan) span all three columns.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    "Matches",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
                )
            }

            // The message row is emitted only when the state carries a non-null message.
            s.message?.let { msg ->
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // A tap on the message clears it.
                    Text(
                        msg,
                        color = brand,
                        modifier = Modifier.clickable(onClick = ClearMessageAction(viewModel)).padding(horizontal = 16.dp),
                    )
                }
            }

            item(span = { GridItemSpan(maxLineSpan) }) {
                LikesCard(s.likesReceived, onOpen = viewModel::openPerson, onUpgrade = onUpgrade)
            }

            when {
                // The spinner replaces the list only while loading with no matches yet. During a
                // refresh with existing matches, the previous tiles stay visible.
                s.loading && s.matches.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // The hint depends on likesSent: 0 gives the Discover prompt, 1 gives "You've
                // liked 1 person", and 3 gives "You've liked 3 people".
                s.matches.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        if (s.likesSent == 0) "Swipe right in Discover to start matching."
                        else "You've liked ${s.likesSent} ${if (s.likesSent == 1) "person" else "people"} — keep swiping.",
                        color = muted,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
                else -> {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            "Your Matches",
                            style = MaterialTheme.typography.labelSmall,
                            color = muted,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp),
                        )
                    }
                    // Keying tiles by match id keeps each tile's identity and state attached to
                    // its match when the list changes order or size.
                    items(s.matches, key = { it.id }) { m ->
                        MatchTile(m.person, MatchOpenAction(m, onOpenChat, viewModel))
                    }
                }
            }
        }

        // Drawn after the grid inside the same Box, this overlay sits on top of it and dims it
        // with 20% black while a person's details are loading.
        if (s.personLoading) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        }
    }
}

/**
 * Shows a heading with the received-like count and then one of three bodies: the visible likers,
 * an upgrade prompt, or profile tips.
 */
@Composable
private fun LikesCard(
    likes: LikesReceivedResponse,
    onOpen: (Long) -> Unit,
    onUpgrade: () -> Unit,
) {
    Card(
        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Favorite, contentDescription = null, tint = brand)
                Spacer(Modifier.width(8.dp))
                Text(
                    when (likes.count) {
                        0 -> "No new likes yet"
                        1 -> "1 person likes you"
                        else -> "${likes.count} people like you"
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Likers are listed only when the response allows seeing them and actually contains
            // people. Otherwise a positive count means there are likes without a visible list, so
            // the upgrade prompt is shown. With no likes, profile tips appear instead.
            if (likes.canSee && likes.people.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Items are addressed by index into likes.people, and the key, content type
                    // and content for each item are all built from that same list.
                    items(
                        likes.people.size,
                        key = LikesCardItemKeys({ it.id }, likes.people),
                        contentType = LikesCardContentTypes(NullContentType, likes.people),
                    ) { index -> LikesCardItemContent(likes.people, onOpen)(this, index) }
                }
            } else if (likes.count > 0) {
                Text(
                    "Upgrade to Premium to see who they are — or keep swiping in Discover to find them.",
                    modifier = Modifier.padding(top = 4.dp),
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only invokes the screen's onUpgrade callback, which defaults to doing nothing.
                TextButton(onClick = onUpgrade) { Text("Upgrade to Premium") }
            } else {
                Text(
                    "Complete your profile and add photos to get more likes.",
                    modifier = Modifier.padding(top = 4.dp),
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Draws one tappable grid cell for a match: an avatar with online state and photo, a short name
 * line and an optional verified badge.
 */
@Composable
private fun MatchTile(dto: BriefPersonDto, onClick: () -> Unit) {
    Column(
        Modifier.clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar receives the full name, the online flag and the photo URL, rendered at 88 dp.
        Avatar(dto.name, size = 88.dp, online = dto.isOnline, url = dto.photoUrl)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the part before the first space is kept, plus the age when present. "Sam Lee"
            // aged 29 shows "Sam, 29", and without an age it shows "Sam". A name with no space is
            // shown whole.
            Text(
                dto.name.substringBefore(' ') + (dto.age?.let { ", $it" } ?: ""),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The badge and its 2 dp gap are composed only for verified people, so unverified
            // names get no trailing space.
            if (dto.isVerified) {
                Spacer(Modifier.width(2.dp))
                Icon(Icons.Filled.Verified, "Verified", Modifier.size(14.dp), tint = brand)
            }
        }
    }
}
