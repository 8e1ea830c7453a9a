package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.postText, used by MainScreen.
internal class PostTextRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : Function3<String, String, Long?, Unit> {
    override fun invoke(first: String, second: String, third: Long?) { receiver.postText(first, second, third) }
}
