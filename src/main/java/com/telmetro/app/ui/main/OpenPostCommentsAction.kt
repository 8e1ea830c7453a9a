/*
 * Binds one post to the comments callback, passing that post's id when invoked.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class OpenPostCommentsAction(private val onOpenPostComments: (Long) -> Unit, private val post: PostDto) :
        () -> Unit {

    override fun invoke() {
        onOpenPostComments(post.id)
    }
}
