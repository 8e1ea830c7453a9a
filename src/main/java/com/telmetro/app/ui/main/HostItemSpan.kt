/*
 * Adapts a span function written per host into the index-based span lambda the lazy grid calls,
 * fetching the host from the captured list.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.telmetro.app.data.api.HostDto

/** The item `span` lambda for the lazy grid. */
internal class HostItemSpan(
    private val span: LazyGridItemSpanScope.(HostDto) -> GridItemSpan,
    private val items: List<HostDto>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
