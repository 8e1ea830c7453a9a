package com.telmetro.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.ChannelDto

/**
 * Save button content: a spinner while working, otherwise a text label.
 */
internal class SaveButtonLabel(
    private val working: Boolean,
    private val initial: ChannelDto?,
) : (RowScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(`$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int) {
        // Skips only when the bits under 0x11 read exactly 16 and the composer allows skipping.
        if (`$changed` and 0x11 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-725714613, `$changed`, -1, "com.telmetro.app.ui.channels.ChannelFormDialog.<anonymous>.<anonymous> (ChannelScreens.kt:498)")
            }
            // Each branch has its own group, so toggling working swaps the content instead of
            // reusing it.
            if (working) {
                `$composer`.startReplaceableGroup(246002127)
                CircularProgressIndicator(Modifier.size(18.dp), 0L, 2.dp, 0L, 0, `$composer`, 390, 26)
                `$composer`.endReplaceableGroup()
            } else {
                `$composer`.startReplaceableGroup(-1516082444)
                val initial = initial
                // A null initial means a new channel, so "Create"; otherwise "Save".
                Text(if (initial == null) "Create" else "Save", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, `$composer`, 0, 0, 0x1FFFE)
                `$composer`.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
