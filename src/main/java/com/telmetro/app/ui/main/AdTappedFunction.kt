/*
 * Adapts HomeViewModel.adTapped into a plain (Long) -> Unit callback object.
 */
package com.telmetro.app.ui.main

internal class AdTappedFunction(private val receiver: HomeViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) = receiver.adTapped(id)
}
