/*
 * Suspending effect body that reports a post as viewed by its id, but only when it was built with
 * isActive true; otherwise it does nothing.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto

import kotlinx.coroutines.CoroutineScope

internal class PostViewedEffect(
    private val isActive: Boolean, private val onViewPost: (Long) -> Unit, private val post: PostDto
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (isActive) {
            onViewPost(post.id)
        }
    }
}
