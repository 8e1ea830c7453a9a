package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.openPerson, used by MainScreen.
internal class OpenPersonRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    1, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "openPerson", "openPerson(J)V", 0
), Function1<Long, Unit> {
    /**
     * Arity 1 and signature openPerson(J)V, taking one long, must match the method this forwards
     * to.
     */
    override fun invoke(personId: Long) { receiver.openPerson(personId) }
}
