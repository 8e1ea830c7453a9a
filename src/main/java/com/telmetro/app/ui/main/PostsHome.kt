package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.Muted

/** A feed post: its author (the channel when posted as one), text, photo and likes. */
@Composable
fun PostCard(post: PostDto) {
    val author = post.channel?.name ?: post.user?.name.orEmpty()
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(author, 40.dp, url = post.channel?.photoUrl ?: post.user?.photoUrl)
                Text(author, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 10.dp))
            }
            if (!post.caption.isNullOrBlank()) Text(post.caption, Modifier.padding(top = 8.dp))
            if (post.mediaUrl != null) {
                AsyncImage(
                    model = post.mediaUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(max = 360.dp)
                        .clip(RoundedCornerShape(12.dp)),
                )
            }
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (post.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "Likes",
                    tint = if (post.liked) Brand else Muted,
                )
                Text("${post.likesCount}", color = Muted, modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}
