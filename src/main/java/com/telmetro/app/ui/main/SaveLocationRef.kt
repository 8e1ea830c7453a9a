package com.telmetro.app.ui.main

// Bound reference to HomeViewModel.saveLocation, used by MainScreen.
internal class SaveLocationRef(
    private val receiver: HomeViewModel
) : Function2<Double, Double, Unit> {
    override fun invoke(latitude: Double, longitude: Double) { receiver.saveLocation(latitude, longitude) }
}
