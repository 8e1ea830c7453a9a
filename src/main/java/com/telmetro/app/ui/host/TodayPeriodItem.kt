/*
 * Renders the current-day figures of a host earnings response as a PeriodCard titled "Today"
 * within a lazy list item.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.HostEarningsResponse

internal class TodayPeriodItem(private val data: HostEarningsResponse) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        PeriodCard("Today", this.data.today)
    }
}
