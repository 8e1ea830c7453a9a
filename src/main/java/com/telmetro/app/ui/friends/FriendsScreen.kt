/*
 * Shows the friends screen from the view model's state, and sends every action back to the view
 * model. The screen's own composable holds no state, so what it draws depends only on the
 * collected state. The screen refreshes once on entry. When a person is set, it shows their
 * details in place of the list. Otherwise a single lazy list stacks the search field and result,
 * incoming and outgoing requests, friends, and the paged people directory. The shared PersonRow
 * draws each entry. DirectoryRow and FriendActions turn the friendshipStatus string into the
 * buttons for that person.
 */
package com.telmetro.app.ui.friends

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.FriendRequestDto
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.discover.PersonDetailsScreen
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Danger
import com.telmetro.app.ui.theme.Muted

/**
 * Friends: find someone by account number, requests each way, friends, and the people directory
 * with paging. A person opens in the details screen with their reels and the friend actions.
 */
@Composable
fun FriendsScreen(viewModel: FriendsViewModel, onOpenChat: (Long) -> Unit, onBack: () -> Unit) {
    // Every new state the view model emits recomposes the screen, so all of the branches below
    // always read the latest values.
    val s by viewModel.state.collectAsState()
    // This sits above the early return for an open person, so it stays in composition while the
    // details show, and closing the person does not run refresh again.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // The value is copied to a local so that the null check, the Back choice and the details call
    // all use the same person.
    val person = s.person
    // The system Back does what the screen's own back arrow does: closes the person, else goes back.
    BackHandler(onBack = if (person != null) viewModel::closePerson else onBack)
    // While a person is open, their details replace the whole screen, and the return skips
    // building the list and the loading overlay.
    if (person != null) {
        // The trailing lambda fills the details screen's action slot with the friend buttons for
        // this person.
        PersonDetailsScreen(person = person, onBack = viewModel::closePerson, reels = s.personReels) {
            // The outgoing requests are passed in so a pending_sent person can be matched to the
            // request id that cancel needs.
            FriendActions(person, s.outgoing, s.message, viewModel, onOpenChat)
        }
        return
    }

    // The Box lets the person-loading overlay at the end draw over the list.
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item {
                Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                    Text("Friends", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                }
            }
            // The message card appears only while a message is set, and OK clears it through the
            // view model.
            s.message?.let { msg ->
                item {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), modifier = Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(msg, color = MaterialTheme.colorScheme.onPrimaryContainer, modifier = Modifier.weight(1f))
                            TextButton(onClick = viewModel::clearMessage) { Text("OK") }
                        }
                    }
                }
            }
            // The Search key on the keyboard and the trailing icon both call the same search, and
            // the query text lives in the view model's state.
            item {
                OutlinedTextField(
                    value = s.searchQuery,
                    onValueChange = viewModel::updateSearchQuery,
                    label = { Text("Find by account number") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
                    trailingIcon = { IconButton(onClick = viewModel::search) { Icon(Icons.Filled.Search, "Search") } },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The search spinner, error and result are separate items, so a failed search does not
            // hide the rest of the list.
            if (s.searchLoading) item { Spinner() }
            s.searchError?.let { item { Text(it, color = Danger) } }
            // The search result is opened with its whole object, while every other row opens by
            // id. A person with no photos gives a null URL to the avatar.
            s.searchResult?.let { p -> item { PersonRow(p.name, p.photos.firstOrNull()?.thumbUrl, { viewModel.openPerson(p) }) } }

            // The full spinner shows only while nothing has loaded yet. On a later refresh the
            // existing friends and directory stay visible without it.
            if (s.loading && s.friends.isEmpty() && s.directory.isEmpty()) item { Spinner() }
            s.error?.let { item { Text(it, color = Danger) } }

            // Accept and reject use the request's id, while tapping the row opens the person by
            // their own id.
            section("Friend requests", s.incoming) { r ->
                PersonRow(r.person.name, r.person.photoUrl, { viewModel.openPerson(r.person.id) }) {
                    TextButton(onClick = { viewModel.accept(r.id) }) { Text("Accept") }
                    TextButton(onClick = { viewModel.reject(r.id) }) { Text("Reject", color = Muted) }
                }
            }
            section("Sent requests", s.outgoing) { r ->
                PersonRow(r.person.name, r.person.photoUrl, { viewModel.openPerson(r.person.id) }) {
                    TextButton(onClick = { viewModel.cancel(r.id) }) { Text("Cancel") }
                }
            }
            // The friends header always shows, even when the list under it is empty.
            item { Header("Your friends") }
            // The empty text waits until loading ends, so during the first load the spinner shows
            // instead of a false "No friends yet".
            if (s.friends.isEmpty() && !s.loading) item { Text("No friends yet. Add people from the list below.", color = Muted) }
            // The "friend-" prefix keeps these keys apart from the request keys in the same list.
            // Example: a friend with id 7 gets "friend-7", and a request with id 7 gets "Friend
            // requests-7".
            items(s.friends, key = { "friend-${it.id}" }) { p ->
                PersonRow(p.name, p.photoUrl, { viewModel.openPerson(p.id) }) {
                    TextButton(onClick = { viewModel.message(p.id, onOpenChat) }) { Text("Message") }
                }
            }
            // The fixed key keeps the People header in place when the items above it change.
            item(key = "people") { Header("People") }
            // No keys here: a later page may repeat someone whose place in the order changed.
            items(s.directory) { p -> DirectoryRow(p, viewModel) }
            // Load more shows only while a next page exists; a null next page means the directory
            // has no more pages.
            if (s.directoryNextPage != null) {
                item(key = "load-more") {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // While the next page loads, the spinner takes the button's place, so the
                        // button cannot be tapped again until the page arrives.
                        if (s.directoryLoadingMore) Spinner() else TextButton(onClick = viewModel::loadMoreDirectory) { Text("Load more") }
                    }
                }
            }
        }
        // The dimmed overlay covers the list while a person loads, until the person is set and the
        // details screen takes over.
        if (s.personLoading) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.2f)), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Brand) }
        }
    }
}

/**
 * Adds a header and one keyed row per request, or nothing at all for an empty list. The title is
 * part of each key so that ids from the two request lists cannot clash. Example: "Sent requests"
 * with id 5 gives "Sent requests-5".
 */
private fun LazyListScope.section(title: String, requests: List<FriendRequestDto>, row: @Composable (FriendRequestDto) -> Unit) {
    if (requests.isEmpty()) return
    item { Header(title) }
    items(requests, key = { "$title-${it.id}" }) { row(it) }
}

/**
 * The top padding spaces each section away from the rows above it.
 */
@Composable
private fun Header(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
}

@Composable
private fun Spinner() {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Brand) }
}

/**
 * The name takes the remaining width through weight(1f), so the action buttons always sit at the
 * row's end. The actions default to none.
 */
@Composable
private fun PersonRow(name: String, photoUrl: String?, onOpen: () -> Unit, actions: @Composable () -> Unit = {}) {
    // clickable comes before padding, so taps in the padded area also open the person.
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(name, size = 44.dp, url = photoUrl)
        Text(name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(start = 12.dp))
        actions()
    }
}

/**
 * Maps the person's friendship status to a label. Any other value, null included, offers Add
 * friend.
 */
@Composable
private fun DirectoryRow(p: BriefPersonDto, viewModel: FriendsViewModel) {
    PersonRow(p.name, p.photoUrl, { viewModel.openPerson(p.id) }) {
        when (p.friendshipStatus) {
            "friends" -> Text("Friends", color = Muted)
            "pending_sent" -> Text("Requested", color = Muted)
            "pending_received" -> Text("Wants to be friends", color = Muted)
            else -> TextButton(onClick = { viewModel.sendRequest(p.id) }) { Text("Add friend") }
        }
    }
}

/** The friend action the person's status allows, message for friends, and block. */
@Composable
private fun FriendActions(person: PersonDto, outgoing: List<FriendRequestDto>, message: String?, viewModel: FriendsViewModel, onOpenChat: (Long) -> Unit) {
    // Here the message shows as danger-colored text above the buttons, while the list shows the
    // same state message in a card.
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        message?.let { Text(it, color = Danger) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val brand = ButtonDefaults.buttonColors(containerColor = Brand)
            // pending_sent shows Cancel only when an outgoing request for this person id is found,
            // and pending_received shows Accept and Reject only when friendRequestId is set.
            // Otherwise that row is empty.
            when (person.friendshipStatus) {
                "friends" -> {
                    Button(onClick = { viewModel.message(person.id, onOpenChat) }, colors = brand) { Text("Message") }
                    // The name goes with the id to unfriend and block, as both of those calls take
                    // it.
                    OutlinedButton(onClick = { viewModel.unfriend(person.id, person.name) }) { Text("Unfriend") }
                }
                "pending_sent" -> outgoing.firstOrNull { it.person.id == person.id }?.let { r ->
                    OutlinedButton(onClick = { viewModel.cancel(r.id) }) { Text("Cancel request") }
                }
                "pending_received" -> person.friendRequestId?.let { r ->
                    Button(onClick = { viewModel.accept(r) }, colors = brand) { Text("Accept") }
                    OutlinedButton(onClick = { viewModel.reject(r) }) { Text("Reject") }
                }
                else -> Button(onClick = { viewModel.sendRequest(person.id) }, colors = brand) { Text("Add friend") }
            }
        }
        // Block shows for every status, including for friends and pending requests.
        TextButton(onClick = { viewModel.block(person.id, person.name) }) { Text("Block ${person.name}", color = Danger) }
    }
}
