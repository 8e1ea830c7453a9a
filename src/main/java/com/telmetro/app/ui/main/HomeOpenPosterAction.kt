/*
 * Opens the profile of the post's user by id; if the post has no user, the call does nothing.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class HomeOpenPosterAction(
    private val post: PostDto,
    private val onOpenPerson: (Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        val u = post.user
        if (u != null) {
            onOpenPerson(u.id)
        }
    }
}
