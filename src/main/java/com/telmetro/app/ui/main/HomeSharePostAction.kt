/*
 * Opens the system share chooser with a plain-text intent built from the post.
 */
package com.telmetro.app.ui.main

import android.content.Context
import android.content.Intent
import com.telmetro.app.data.api.PostDto

internal class HomeSharePostAction(
    private val context: Context,
    private val post: PostDto
) : () -> Unit {
    override fun invoke() {
        val shareIntent =
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // The shared text is the post's media URL, else its caption, else the shared
                // post's media URL, else an empty string.
                putExtra(Intent.EXTRA_TEXT, post.mediaUrl ?: post.caption ?: (post.sharedPost?.mediaUrl ?: ""))
            }
        context.startActivity(Intent.createChooser(shareIntent, "Share post"))
    }
}
