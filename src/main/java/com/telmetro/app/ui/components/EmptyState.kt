/*
 * Draws a centred icon, title and optional message for an empty or failed list, with an optional
 * action below. A null message or action is simply left out.
 */
package com.telmetro.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Muted

/**
 * A centred icon, title and message for an empty or failed list, with an optional action below.
 */
@Composable
fun EmptyState(icon: ImageVector, title: String, message: String?, action: (@Composable () -> Unit)? = null) {
    Column(
        Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon is decorative, so it has no content description; the title carries the meaning.
        Icon(icon, contentDescription = null, tint = Muted, modifier = Modifier.size(48.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        message?.let { Text(it, color = Muted, textAlign = TextAlign.Center) }
        action?.invoke()
    }
}
