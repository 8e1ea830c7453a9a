package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.postText, used by MainScreen.
internal class PostTextRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    3, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "postText", "postText(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;)V", 0
), Function3<String, String, Long?, Unit> {
    /**
     * Arity 3 and the signature (String, String, Long, void) must match postText. The third
     * argument may be null.
     */
    override fun invoke(first: String, second: String, third: Long?) { receiver.postText(first, second, third) }
}
