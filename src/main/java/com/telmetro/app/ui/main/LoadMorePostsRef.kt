package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.loadMorePosts, used by MainScreen.
internal class LoadMorePostsRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    0, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "loadMorePosts", "loadMorePosts()V", 0
), Function0<Unit> {
    /**
     * Arity 0 and signature loadMorePosts()V must match the method. Each invoke forwards one call.
     */
    override fun invoke() { receiver.loadMorePosts() }
}
