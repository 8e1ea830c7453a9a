package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

/** The item `contentType` lambda for the lazy grid. */
internal class PostItemContentType(
    private val contentType: (PostDto) -> Any,
    private val items: List<PostDto>,
) : Function1<Int, Any> {
    /**
     * Maps a grid index to the post at that position in items.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
