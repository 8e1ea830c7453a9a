/*
 * Home-feed building blocks, all driven by parameters: the header, a host availability switch, the
 * empty or error message, the stories rail, host cards, the people-you-may-know rail and its
 * cards, sponsored posts and a channel picker row. Every user action is passed back through
 * callbacks, and the caller keeps the data and the selection state. HostTile is the only one with
 * state of its own, a pager over the host's photos. Its current page goes, through snapshotFlow,
 * to HostTilePhotoCollector along with the newest onPhotoChange, and the page it opens on comes
 * from the caller's photoIndex. SponsoredPostCard reports itself as seen through a keyed effect
 * rather than on every recomposition.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.data.api.UserDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Busy
import com.telmetro.app.ui.theme.Muted
import com.telmetro.app.ui.theme.Online

/** The top of the feed: me, the refresh button and the notifications bell with its unread count. */
@Composable
fun HomeHeader(me: UserDto?, unreadCount: Int, onRefresh: () -> Unit, onOpenProfile: () -> Unit, onOpenNotifications: () -> Unit) {
    // The weighted column takes the leftover width, which keeps the refresh and bell buttons
    // pinned to the end and lets a long name be cut short instead.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // With no user yet, the avatar and greeting use an empty name, so the greeting reads "Hi,
        // ".
        Avatar(me?.name.orEmpty(), 44.dp, url = me?.photoUrl, modifier = Modifier.clickable(onClick = onOpenProfile))
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text("Hi, ${me?.name.orEmpty()}", fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            me?.accountNumber?.let { Text("ID $it", color = Muted, fontSize = 12.sp) }
        }
        IconButton(onClick = onRefresh) { Icon(Icons.Filled.Refresh, "Refresh") }
        IconButton(onClick = onOpenNotifications) {
            // The badge is drawn only for a positive count: 3 shows "3", and 0 shows a plain bell.
            BadgedBox(badge = { if (unreadCount > 0) Badge { Text("$unreadCount") } }) {
                Icon(Icons.Filled.Notifications, "Notifications")
            }
        }
    }
}

/** A host's availability for calls, as the header's switch shows it to hosts. */
@Composable
internal fun AvailabilityRow(available: Boolean, onAvailableChange: (Boolean) -> Unit) {
    // Here the Switch itself takes the change, so only a tap on the switch toggles. In
    // AvailableForCallsRow, by contrast, the whole row is the target.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (available) "Available for calls" else "Not taking calls", Modifier.weight(1f), color = Muted)
        Switch(checked = available, onCheckedChange = onAvailableChange)
    }
}

/** The feed's empty or failed state; [text] is the error when there is one. */
@Composable
fun EmptyMessage(text: String?) {
    // A null text means an empty feed: the "Nothing here yet" title with the fixed explanation.
    // Any text means a failure: "Couldn't load your feed" with that text as the body.
    EmptyState(
        Icons.Outlined.Forum,
        if (text == null) "Nothing here yet" else "Couldn't load your feed",
        text ?: "Posts from you, your friends and the channels you follow show here.",
    )
}

/** A row of story circles, one per author's latest photo or video post. */
@Composable
fun StoriesRow(posts: List<PostDto>, onOpen: (PostDto) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Items are keyed by post id, so ids must be unique within posts, because LazyRow rejects
        // duplicate keys.
        items(posts.size, key = { posts[it].id }) { i ->
            val post = posts[i]
            val name = post.user?.name.orEmpty()
            Column(
                Modifier.width(68.dp).clickable { onOpen(post) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 64 dp box has a 2 dp gradient ring drawn inside its edge and 3 dp of
                // padding. That leaves 64 - 2×3 = 58 dp, exactly the avatar size, with a 1 dp gap
                // between ring and picture.
                Box(Modifier.size(64.dp).border(2.dp, brandGradient, CircleShape).padding(3.dp)) {
                    Avatar(name, 58.dp, url = post.user?.photoUrl)
                }
                Text(name, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * A host's card: their photos to swipe through (the index kept by the caller), presence, name and
 * rates; a tap chooses the host, the camera button calls them by video.
 */
@Composable
fun HostTile(host: HostDto, photoIndex: Int, onPhotoChange: (Int) -> Unit, onChoose: () -> Unit, onCall: () -> Unit) {
    // An empty photos list falls back to the single photoUrl. If that is null too, photos is empty
    // and the initial letter is drawn instead of a pager.
    val photos = host.photos.ifEmpty { listOfNotNull(host.photoUrl) }
    // The caller's index is clamped into range: index 5 with 3 photos opens page 2. With no
    // photos, the upper bound is raised to 0 so coerceIn still gets min ≤ max and does not throw.
    val pager = rememberPagerState(initialPage = photoIndex.coerceIn(0, (photos.size - 1).coerceAtLeast(0))) { photos.size }
    val latest = rememberUpdatedState(onPhotoChange)
    // Keyed on the pager, so the collection starts once and is not restarted by recomposition.
    // Reading the callback through latest means a new onPhotoChange from the caller takes effect
    // without restarting it.
    LaunchedEffect(pager) { snapshotFlow { pager.currentPage }.collect(HostTilePhotoCollector(latest)) }
    // Clipping before the background and clickable keeps both the gradient and the tap ripple
    // inside the rounded corners.
    Box(
        Modifier.padding(6.dp).aspectRatio(0.75f).clip(RoundedCornerShape(16.dp)).background(brandGradient).clickable(onClick = onChoose),
    ) {
        if (photos.isEmpty()) {
            Text(host.name.take(1).uppercase(), Modifier.align(Alignment.Center), color = Color.White, fontSize = 40.sp)
        } else {
            HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
                AsyncImage(model = photos[page], contentDescription = host.name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        // In a call takes precedence over online, so a host who is both shows the busy color.
        val (label, color) = when {
            host.inCall -> "In a call" to Busy
            host.isOnline -> "Online" to Online
            else -> "Offline" to Muted
        }
        Row(
            Modifier.align(Alignment.TopStart).padding(8.dp).clip(RoundedCornerShape(50)).background(Color.Black.copy(alpha = 0.4f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(8.dp).background(color, CircleShape))
            Text(" $label", color = Color.White, fontSize = 11.sp)
        }
        Row(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.35f)).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // A missing age is dropped along with its comma: age 24 gives "Host, 24", and no
                // age gives just "Host".
                Text(
                    listOfNotNull(host.name, host.age?.toString()).joinToString(", "),
                    color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                host.country?.let { Text(it, color = Color.White, fontSize = 11.sp, maxLines = 1) }
            }
            // The call button sits inside the clickable card but handles its own taps, so a tap on
            // it starts a call instead of choosing the host.
            IconButton(onClick = onCall, modifier = Modifier.size(36.dp).clip(CircleShape).background(Brand)) {
                Icon(Icons.Filled.Videocam, "Video call ${host.name}", tint = Color.White)
            }
        }
    }
}

/** The "People you may know" rail. */
@Composable
fun PeopleYouMayKnow(people: List<BriefPersonDto>, onOpenPerson: (Long) -> Unit, onAddFriend: (Long) -> Unit, onDismiss: (Long) -> Unit) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text("People you may know", fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keyed by person id, so each id may appear only once in people.
            items(people.size, key = { people[it].id }) { index ->
                PeopleYouMayKnowItem(index, people, onOpenPerson, onDismiss, onAddFriend)
            }
        }
    }
}

/**
 * Fills a caller's column: a box with the person's details and a dismiss button, then a full-width
 * Add friend button underneath. Each action passes only the person's id.
 */
@Composable
internal fun ColumnScope.PeopleYouMayKnowCardContent(
    person: BriefPersonDto,
    onOpenPerson: (Long) -> Unit,
    onDismiss: (Long) -> Unit,
    onAddFriend: (Long) -> Unit,
) {
    Box(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(top = 12.dp).clickable { onOpenPerson(person.id) },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(person.name, 64.dp, online = person.isOnline, url = person.photoUrl)
            Text(person.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
            // A positive mutual count wins: 3 shows "3 mutual". Otherwise the country is shown, or
            // an empty line when there is none.
            Text(
                if (person.mutualFriendsCount > 0) "${person.mutualFriendsCount} mutual" else person.country.orEmpty(),
                color = Muted, fontSize = 12.sp, maxLines = 1,
            )
        }
        // Drawn after the column, so the X is on top and takes its own taps.
        IconButton(onClick = { onDismiss(person.id) }, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
            Icon(Icons.Filled.Close, "Dismiss ${person.name}", tint = Muted, modifier = Modifier.size(16.dp))
        }
    }
    Button(
        onClick = { onAddFriend(person.id) },
        colors = ButtonDefaults.buttonColors(containerColor = Brand),
        contentPadding = PaddingValues(horizontal = 8.dp),
        modifier = Modifier.fillMaxWidth().padding(8.dp),
    ) { Text("Add friend", fontSize = 13.sp) }
}

/** A sponsored post in the feed; it counts as seen when shown, and its video plays while active. */
@Composable
fun SponsoredPostCard(ad: AdDto, isAdActive: Boolean, onSeen: () -> Unit, onAdTap: () -> Unit) {
    // Keyed on the ad id, so onSeen runs each time the card enters composition or the ad changes,
    // not on every recomposition.
    LaunchedEffect(ad.id) { onSeen() }
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(ad.advertiser, 36.dp)
                Column(Modifier.padding(start = 10.dp)) {
                    Text(ad.advertiser, fontWeight = FontWeight.SemiBold)
                    Text("Sponsored", color = Muted, fontSize = 12.sp)
                }
            }
            ad.headline?.let { Text(it, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
            ad.body?.let { Text(it, modifier = Modifier.padding(top = 4.dp)) }
            Box(Modifier.padding(top = 8.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onAdTap)) {
                // Video is shown in a 4:5 box and an image is capped at 320 dp high. Both sit in
                // the clipped box, whose tap goes to onAdTap, as does the button below.
                if (ad.mediaType == "video") {
                    Box(Modifier.fillMaxWidth().aspectRatio(4f / 5f)) { PostVideo(ad.mediaUrl, true, isAdActive, ad.coverUrl) }
                } else {
                    AsyncImage(
                        model = ad.mediaUrl, contentDescription = ad.headline, contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                    )
                }
            }
            Button(
                onClick = onAdTap, colors = ButtonDefaults.buttonColors(containerColor = Brand),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) { Text(ad.ctaLabel) }
        }
    }
}

/** A channel as a row of the post-as picker. */
@Composable
internal fun ChannelPickerItemContent(channel: ChannelDto) {
    // Used to draw one option of the post-as picker: a small avatar with the channel's name beside
    // it.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(channel.name, 24.dp, url = channel.photoUrl)
        Spacer(Modifier.width(8.dp))
        Text(channel.name, style = MaterialTheme.typography.bodyLarge)
    }
}
