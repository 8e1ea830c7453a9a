/*
 * Toggles following for the post's user by id, and does nothing when the post has no user.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeToggleFollowAction(
    private val post: PostDto,
    private val onToggleFollow: (Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        val u = post.user
        if (u != null) {
            onToggleFollow(u.id)
        }
    }
}
