package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

/** The item `key` lambda for the lazy grid, adapted from the post list's key lambda. */
internal class PostItemKey(
    private val key: (PostDto) -> Any,
    private val items: List<PostDto>,
) : Function1<Int, Any> {
    /**
     * An index past the end of items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
