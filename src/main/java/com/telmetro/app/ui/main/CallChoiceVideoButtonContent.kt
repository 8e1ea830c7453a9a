/*
 * Fills a video-call button's row with a camera icon, a 6 dp gap and a label, like the audio-call
 * content but reading the host's video rate. The constructor values are read-only, so a changed
 * host, interval or price mode needs a new instance.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.HostDto

internal class CallChoiceVideoButtonContent internal constructor(
    private val showPrice: Boolean,
    private val host: HostDto,
    private val interval: Int,
) {
    @Composable
    fun RowScope.Content() {
            Icon(
                Icons.Filled.Videocam,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(6.dp))
            // When showPrice is false, neither the rate nor the interval label is read.
            Text(
                if (showPrice)
                    "${host.videoRate}/${CallManager.intervalLabel(interval)}"
                else
                    "Video call"
            )
        }
}
