package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class ReactToPostAction(private val onLikePost: (Long, String?) -> Unit, private val post: PostDto) :
        (String) -> Unit {

    override fun invoke(reaction: String) {
        // The picked reaction goes to the same like callback as plain likes.
        onLikePost(post.id, reaction)
    }
}
