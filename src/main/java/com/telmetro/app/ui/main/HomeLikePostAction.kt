package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeLikePostAction(
    private val onLikePost: (Long, String?) -> Unit,
    private val post: PostDto
) : () -> Unit {
    /**
     * A plain like passes null reaction, unlike the reaction variant.
     */
    override fun invoke() = onLikePost(post.id, null)
}
