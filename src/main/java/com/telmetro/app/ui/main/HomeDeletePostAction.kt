/*
 * Wraps a delete callback so that a call with no arguments deletes this post by its id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeDeletePostAction(
    private val onDeletePost: (Long) -> Unit,
    private val post: PostDto
) : () -> Unit {
    override fun invoke() {
        return onDeletePost(post.id)
    }
}
