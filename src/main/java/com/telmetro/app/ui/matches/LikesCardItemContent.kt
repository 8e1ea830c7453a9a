/*
 * Renders one liked person in the likes row as a composable function object bound to a list and an
 * open callback. Each call reads the person at the given index and shows their avatar with online
 * state, adds a star badge only for super likes, and puts the first name underneath. Tapping the
 * column passes the person's id to onOpen.
 */
package com.telmetro.app.ui.matches

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.ui.components.Avatar

internal class LikesCardItemContent(
    private val items: List<BriefPersonDto>,
    private val onOpen: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, because an out-of-range index throws.
        val p = items[index]
        // The column is 8 dp wider than the avatar to make room for the name, and the click covers
        // both.
        Column(
            modifier =
                Modifier
                    .width(72.dp)
                    .clickable { onOpen(p.id) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box {
                Avatar(name = p.name, size = 64.dp, online = p.isOnline, url = p.photoUrl)
                if (p.superLike) {
                    // The badge sits in the Box's top-end corner, and padding before size makes a
                    // 12 dp star inside an 18 dp blue circle.
                    Icon(
                        Icons.Filled.Star,
                        contentDescription = "Super like",
                        tint = Color.White,
                        modifier =
                            Modifier
                                .align(Alignment.TopEnd)
                                .background(Color(0xFF3B82F6), CircleShape)
                                .padding(3.dp)
                                .size(12.dp),
                    )
                }
            }
            // Only the text before the first space is shown, so "Ana Maria" becomes "Ana", and a
            // name with no space is shown whole.
            Text(
                p.name.substringBefore(' '),
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
