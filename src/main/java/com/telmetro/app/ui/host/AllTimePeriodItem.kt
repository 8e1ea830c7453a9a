/*
 * Renders the all-time figures of a host earnings response as a PeriodCard titled "All time"
 * within a lazy list item.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.HostEarningsResponse

internal class AllTimePeriodItem(private val data: HostEarningsResponse) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        PeriodCard("All time", this.data.allTime)
    }
}
