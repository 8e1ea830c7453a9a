package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class LikePostAction(private val onLikePost: (Long, String?) -> Unit, private val post: PostDto) :
        () -> Unit {

    override fun invoke() {
        // A null reaction marks a plain like, unlike the reaction variant.
        onLikePost(post.id, null)
    }
}
