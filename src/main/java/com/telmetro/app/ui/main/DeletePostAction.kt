/*
 * Binds one post to a delete callback, so invoking it passes that post's id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class DeletePostAction(private val onDeletePost: (Long) -> Unit, private val post: PostDto) :
        () -> Unit {

    override fun invoke() {
        onDeletePost(post.id)
    }
}
