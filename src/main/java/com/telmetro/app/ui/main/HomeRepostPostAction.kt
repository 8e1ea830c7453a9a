/*
 * Bound action that reposts its post by passing the post id to the repost callback.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeRepostPostAction(
    private val onRepostPost: (Long) -> Unit,
    private val post: PostDto
) : () -> Unit {
    override fun invoke() {
        return onRepostPost(post.id)
    }
}
