package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeLikePostWithTextAction(
    private val onLikePost: (Long, String?) -> Unit,
    private val post: PostDto
) : (String) -> Unit {
    /**
     * Uses the same callback as the plain like, but with the given text.
     */
    override fun invoke(text: String) = onLikePost(post.id, text)
}
