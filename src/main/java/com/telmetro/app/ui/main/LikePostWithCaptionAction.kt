package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class LikePostWithCaptionAction(private val onLikePost: (Long, String?) -> Unit, private val post: PostDto) :
        (String) -> Unit {

    override fun invoke(it: String) {
        // The entered text goes to the same like callback as its caption.
        onLikePost(post.id, it)
    }
}
