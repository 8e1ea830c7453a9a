package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.loadMorePosts, used by MainScreen.
internal class LoadMorePostsRef(
    private val receiver: HomeViewModel
) : Function0<Unit> {
    override fun invoke() { receiver.loadMorePosts() }
}
