/*
 * Shows one interest string as a padded label in the large label style, tinted with the imported
 * brand color.
 */
package com.telmetro.app.ui.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Brand as brand

@Composable
fun PersonInterestLabel(interest: String) {
    // The padding sits on the Text's own modifier, so callers get the spacing without wrapping it.
    Text(
        text = interest,
        color = brand,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}
