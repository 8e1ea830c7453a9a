/*
 * Draws one category chip in a lazy list. It reads and writes a shared selection state, so the
 * chip whose text equals the stored category is highlighted and tapping a chip selects it.
 */
package com.telmetro.app.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Brand as brand

internal class CategoryChipItem(
    private val items: List<String>,
    private val categoryState: MutableState<String>,
) {
/**
 * The index must lie within items. Chips match by string equality, so duplicate labels highlight
 * together.
 */
@Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Text(
        text = items[index],
        color = if (categoryState.value == items[index]) Color.White else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (categoryState.value == items[index]) brand else MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = { categoryState.value = items[index] })
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )

    }

}
