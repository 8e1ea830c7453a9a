package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.closePerson, used by MainScreen.
internal class ClosePersonRef(
    private val receiver: HomeViewModel
) : Function0<Unit> {
    override fun invoke() { receiver.closePerson() }
}
