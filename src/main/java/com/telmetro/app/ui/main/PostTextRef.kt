package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.postText, used by MainScreen.
internal class PostTextRef(
    private val receiver: HomeViewModel
) : Function3<String, String, Long?, Unit> {
    override fun invoke(caption: String, style: String, channelId: Long?) { receiver.postText(caption, style, channelId) }
}
