/*
 * Forwards the post id and the nullable reaction string to HomeViewModel.toggleLikePost unchanged.
 */
package com.telmetro.app.ui.main

internal class ToggleLikePostRef(private val viewModel: HomeViewModel) : (Long, String?) -> Unit {
    override fun invoke(postId: Long, reaction: String?): Unit = viewModel.toggleLikePost(postId, reaction)
}
