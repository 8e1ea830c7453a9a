/*
 * Opens the profile of a post's author, and does nothing when the post has no user or user id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

internal class OpenPostAuthorAction(private val post: PostDto, private val onOpenPerson: (Long) -> Unit) :
        () -> Unit {

    override fun invoke() {
        
            post.user?.id?.let {
                onOpenPerson(it)
            }
    }
}
