/*
 * Draws one tappable row per country inside a lazy list: Content takes the country at the given
 * index from items, shows flagEmoji of its code beside its name, passes the name to onSelect on
 * tap, and adds a divider below.
 */
package com.telmetro.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Row content for each country in the list
class CountryItemContent(private val items: List<Country>, private val onSelect: (String) -> Unit) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws for an index outside items, so the lazy list's item count must equal items.size.
        val c = items[index]
        // clickable comes before padding, so the tap area includes the 10 dp vertical padding.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onSelect(c.name) }.padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(flagEmoji(c.code), fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the name all width left after the flag and spacer.
            Text(c.name, modifier = Modifier.weight(1f))
        }
        Divider()
    }
}
