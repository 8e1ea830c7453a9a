package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeReactToPostAction(
    private val onLikePost: (Long, String?) -> Unit,
    private val post: PostDto
) : (String) -> Unit {
    /**
     * Uses the same callback as the plain like, but with the given reaction.
     */
    override fun invoke(reaction: String) = onLikePost(post.id, reaction)
}
