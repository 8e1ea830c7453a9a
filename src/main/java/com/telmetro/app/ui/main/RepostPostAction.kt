/*
 * Binds one post to the repost callback, passing that post's id when invoked.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class RepostPostAction(private val onRepostPost: (Long) -> Unit, private val post: PostDto) :
        () -> Unit {

    override fun invoke() {
        onRepostPost(post.id)
    }
}
