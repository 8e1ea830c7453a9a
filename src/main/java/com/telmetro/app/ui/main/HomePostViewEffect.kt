/*
 * Suspend effect that reports a view of its post by id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.PostDto
import kotlinx.coroutines.CoroutineScope

internal class HomePostViewEffect(
    private val isActive: Boolean,
    private val onViewPost: (Long) -> Unit,
    private val post: PostDto
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is the flag captured at construction, not the coroutine's own active state, so a
        // false value skips the report.
        if (isActive) {
            onViewPost(post.id)
        }
    }
}
