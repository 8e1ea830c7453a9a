/*
 * Renders one full-screen page of a reels pager: the reel's video, a mute toggle at the bottom
 * end, and a bottom-start row with the like count and an optional caption. The caller passes the
 * whole reel list, the pager state and this page's index. The page picks its reel by that index
 * and compares the index with the pager's current page. Mute state is kept per reel here and read
 * by both the video and the icon, so one tap updates both.
 */
package com.telmetro.app.ui.discover

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.ReelDto
import com.telmetro.app.ui.main.PostVideo

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PagerScope.PersonReelsPage(
    reels: List<ReelDto>,
    pagerState: PagerState,
    page: Int
) {
    // page must be a valid index into reels, or this throws IndexOutOfBoundsException.
    val r = reels[page]
    // Mute state starts unmuted again for each reel
    val muted = remember(r.id) { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        // The third argument is true only while this page is the pager's current page; with
        // currentPage 2, page 3 passes false.
        PostVideo(
            r.videoUrl,
            muted.value,
            pagerState.currentPage == page,
            r.coverUrl
        )
        IconButton(
            onClick = { muted.value = !muted.value },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 24.dp)
        ) {
            PersonReelsMuteIcon(muted)
        }
        // An end padding of 72dp keeps the likes and caption text from running under the mute
        // button at the bottom end.
        Row(
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.dp, end = 72.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.Favorite,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(16.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text(r.likesCount.toString(), color = Color.White, fontWeight = FontWeight.Bold)
            // A null or blank caption, such as "  ", drops both the spacer and the text, leaving
            // only the heart and the count.
            r.caption?.takeIf { it.isNotBlank() }?.let { cap ->
                Spacer(Modifier.width(12.dp))
                Text(cap, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
