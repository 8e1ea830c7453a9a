/*
 * Opens the system share chooser with a plain-text payload built from a post.
 */
package com.telmetro.app.ui.main

import android.content.Context
import android.content.Intent

import com.telmetro.app.data.api.PostDto

internal class SharePostAction(private val context: Context, private val post: PostDto) :
        () -> Unit {

    override fun invoke() {
        val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // Uses the post's media URL, then its caption, then a shared post's media URL, and
            // finally an empty string.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                post.mediaUrl ?: post.caption ?: post.sharedPost?.mediaUrl ?: ""
            )
            context.startActivity(Intent.createChooser(shareIntent, "Share post"))
    }
}
