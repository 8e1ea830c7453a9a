package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.moreSuggestedChannels, used by MainScreen.
internal class MoreSuggestedChannelsRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    0, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "moreSuggestedChannels", "moreSuggestedChannels()V", 0
), Function0<Unit> {
    /**
     * Arity 0 and signature moreSuggestedChannels()V describe a no-argument call returning
     * nothing. Keep them matching the method.
     */
    override fun invoke() { receiver.moreSuggestedChannels() }
}
