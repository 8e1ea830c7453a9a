/*
 * Fills a channel picker dropdown. Choosing any row writes the choice into the caller-owned
 * postAsChannelId state and closes the menu by setting pickerOpen to false.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetro.app.data.api.ChannelDto

/** Dropdown rows for the channel picker: one row to post without a channel, then one row per channel. */
@Composable
internal fun ColumnScope.PostAsChannelMenuContent(
    channels: List<ChannelDto>,
    postAsChannelId: MutableState<Long?>,
    pickerOpen: MutableState<Boolean>,
) {
    // A null id means posting as the profile rather than as any channel.
    DropdownMenuItem(
        text = { Text("Profile", style = MaterialTheme.typography.bodyLarge) },
        onClick = {
            postAsChannelId.value = null
            pickerOpen.value = false
        },
    )
    // Rows keep the list's order. An empty list leaves only the profile row, and each pick stores
    // that channel's id.
    channels.forEach { c ->
        DropdownMenuItem(
            text = { ChannelPickerItemContent(c) },
            onClick = {
                postAsChannelId.value = c.id
                pickerOpen.value = false
            },
        )
    }
}
