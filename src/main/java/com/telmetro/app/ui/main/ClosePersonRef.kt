package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.closePerson, used by MainScreen.
internal class ClosePersonRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    0, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "closePerson", "closePerson()V", 0
), Function0<Unit> {
    /**
     * Arity 0 and signature closePerson()V must match the method. Each invoke forwards one call.
     */
    override fun invoke() { receiver.closePerson() }
}
