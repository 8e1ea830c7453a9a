/*
 * Bound action that opens the comments of its post by passing the post id onward.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeOpenCommentsAction(
    private val onOpenPostComments: (Long) -> Unit,
    private val post: PostDto
) : () -> Unit {
    override fun invoke() {
        return onOpenPostComments(post.id)
    }
}
