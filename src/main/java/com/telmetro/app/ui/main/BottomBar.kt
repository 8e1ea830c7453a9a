package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import com.telmetro.app.ui.theme.Brand
import com.telmetro.app.ui.theme.BrandSoft

/** The bottom bar: one item per label and icon; [onSelect] gets the tapped item's index. */
@Composable
fun PremiumBottomBar(items: List<Pair<String, ImageVector>>, selected: Int, onSelect: (Int) -> Unit) {
    NavigationBar(containerColor = Color.White) {
        items.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = index == selected,
                onClick = { onSelect(index) },
                icon = { Icon(icon, contentDescription = null) },
                // Six labels share 320 dp: one line each, a little smaller than the default, and free
                // to use the gap beside the item.
                label = { Text(label, Modifier.wrapContentWidth(unbounded = true), fontSize = 10.sp, maxLines = 1, softWrap = false) },
                colors = NavigationBarItemDefaults.colors(selectedIconColor = Brand, selectedTextColor = Brand, indicatorColor = BrandSoft),
            )
        }
    }
}
