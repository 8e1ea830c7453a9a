/*
 * Renders the last-seven-days figures of a host earnings response as a PeriodCard titled "Last 7
 * days" within a lazy list item.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.HostEarningsResponse

internal class Last7DaysPeriodItem(private val data: HostEarningsResponse) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        PeriodCard("Last 7 days", this.data.last7Days)
    }
}
