package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.telmetro.app.data.api.PostDto

// Span lambda of HomeScreen's post grid: resolves the span of the post at the given index.
internal class HomeScreenItemSpan(
    private val span: (LazyGridItemSpanScope, PostDto) -> GridItemSpan,
    private val items: List<PostDto>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * index must lie within items, since List.get throws for any other value. Every lookup reads
     * the list given at construction.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
