package com.telmetro.app.ui.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HomeViewModel.saveLocation, used by MainScreen.
internal class SaveLocationRef(
    private val receiver: com.telmetro.app.ui.main.HomeViewModel
) : FunctionReferenceImpl(
    2, receiver,
    com.telmetro.app.ui.main.HomeViewModel::class.java,
    "saveLocation", "saveLocation(DD)V", 0
), Function2<Double, Double, Unit> {
    /**
     * Arity 2 and the JVM signature (two doubles, returning void) must stay in step with
     * HomeViewModel.saveLocation.
     */
    override fun invoke(latitude: Double, longitude: Double) { receiver.saveLocation(latitude, longitude) }
}
