/*
 * Fills an audio-call button's row with a call icon, a 6 dp gap and a label. The constructor
 * values are read-only, so showing a different host, interval or price mode needs a new instance.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.HostDto

internal class CallChoiceAudioButtonContent internal constructor(
    private val showPrice: Boolean,
    private val host: HostDto,
    private val interval: Int,
) {
    @Composable
    fun RowScope.Content() {
            Icon(Icons.Filled.Call, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            // With showPrice set, the label joins host.audioRate and
            // CallManager.intervalLabel(interval) with a slash; otherwise it is the fixed text.
            Text(
                if (showPrice)
                    "${host.audioRate}/${CallManager.intervalLabel(interval)}"
                else
                    "Audio call"
            )
        }
}
