package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

// Content type lambda of HomeScreen's post grid: resolves the content type of the post at the given index.
internal class HomeScreenItemContentType(
    private val contentType: (PostDto) -> Any?,
    private val items: List<PostDto>
) : Function1<Int, Any?> {
    /**
     * Same index rule as the span: items[index] throws outside the list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
