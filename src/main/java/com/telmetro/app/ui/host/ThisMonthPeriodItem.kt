/*
 * Renders the current-month figures of a host earnings response as a PeriodCard titled "This
 * month" within a lazy list item.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.HostEarningsResponse

internal class ThisMonthPeriodItem(private val data: HostEarningsResponse) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        PeriodCard("This month", this.data.thisMonth)
    }
}
