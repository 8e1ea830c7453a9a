package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.openPerson, used by MainScreen.
internal class OpenPersonRef(
    private val receiver: HomeViewModel
) : Function1<Long, Unit> {
    override fun invoke(personId: Long) { receiver.openPerson(personId) }
}
