/*
 * Renders a white card with a heading row and a sideways-scrolling rail of channel tiles built
 * from the given list. Every user action leaves through a callback. The heading's button calls
 * onSeeAll, a tap on a tile's avatar and text calls onOpenChannel with that channel's id, and the
 * tile's button calls onFollow with the same id. The card keeps no state of its own, so a follow
 * or a new page of suggestions only shows up when the caller passes in a new channels list.
 */
package com.telmetro.app.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Muted

/** Suggested channels in a rail: open one, follow one, or see the next suggestions. */
@Composable
fun ChannelsToFollowCard(channels: List<ChannelDto>, onOpenChannel: (Long) -> Unit, onFollow: (Long) -> Unit, onSeeAll: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the button leaves, so the button stays at
            // the right edge and a long title is squeezed instead of pushing it off.
            Text("Channels to follow", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onSeeAll) { Text("See more") }
        }
        // Padding on the list content rather than on the rail lets tiles scroll under the card
        // edges while the first and last tiles still rest 12dp in.
        LazyRow(
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are addressed by index, and each is keyed by its channel id so Compose keeps a
            // tile's state with its channel when the list changes order. LazyRow throws on a
            // duplicate key, so two entries with the same id are not allowed.
            items(channels.size, key = { channels[it].id }) { i ->
                val channel = channels[i]
                // The fixed 120dp width keeps every tile the same size, and a long name is cut
                // with an ellipsis on one line.
                Column(Modifier.width(120.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only this inner column is clickable, so a tap on the Follow button below
                    // goes to onFollow alone and does not also open the channel.
                    Column(Modifier.clickable { onOpenChannel(channel.id) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        Avatar(channel.name, 56.dp, url = channel.photoUrl)
                        Text(channel.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // followersCount is shown as it comes, so 1 reads "1 followers".
                        Text("${channel.followersCount} followers", color = Muted, fontSize = 12.sp)
                    }
                    // Every button reads just "Follow", so the semantics description adds the
                    // channel name for screen readers to tell the tiles apart.
                    Button(
                        onClick = { onFollow(channel.id) },
                        colors = ButtonDefaults.buttonColors(containerColor = Brand),
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        modifier = Modifier.semantics { contentDescription = "Follow ${channel.name}" },
                    ) { Text("Follow", fontSize = 13.sp) }
                }
            }
        }
    }
}
