/*
 * Draws a round avatar of the given size with the name's initial on the brand gradient. When a url
 * is given, the photo is drawn over the initial, so the letter shows wherever the image draws
 * nothing. An optional green dot marks someone who is online.
 */
package com.telmetro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.telmetro.app.ui.theme.Online

/**
 * A round photo, or the name's initial on the brand gradient while there is none; a green dot
 * marks people who are online.
 */
@Composable
fun Avatar(name: String, size: Dp, online: Boolean = false, url: String? = null, modifier: Modifier = Modifier) {
    Box(modifier.size(size)) {
        Box(
            Modifier.size(size).clip(CircleShape).background(brandGradient),
            contentAlignment = Alignment.Center
        ) {
            Text(
                name.trim().take(1).uppercase(),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.4f).sp
            )
            if (!url.isNullOrBlank()) {
                AsyncImage(
                    model = url,
                    contentDescription = name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(size)
                )
            }
        }
        if (online) {
            Box(
                Modifier.align(Alignment.BottomEnd).size(size / 4)
                    .border(2.dp, Color.White, CircleShape).background(Online, CircleShape)
            )
        }
    }
}
