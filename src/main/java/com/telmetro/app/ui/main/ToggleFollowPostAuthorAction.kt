/*
 * Toggles following of a post's author by user id, and is skipped when the post has no user or id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class ToggleFollowPostAuthorAction(private val post: PostDto, private val onToggleFollow: (Long) -> Unit) :
        () -> Unit {

    override fun invoke() {
        
            post.user?.id?.let {
                onToggleFollow(it)
            }
    }
}
