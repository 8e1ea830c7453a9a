package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.moreSuggestedChannels, used by MainScreen.
internal class MoreSuggestedChannelsRef(
    private val receiver: HomeViewModel
) : Function0<Unit> {
    override fun invoke() { receiver.moreSuggestedChannels() }
}
