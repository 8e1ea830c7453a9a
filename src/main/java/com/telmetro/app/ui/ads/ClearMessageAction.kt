/*
 * Exposes the view model's clearMessage as a plain () -> Unit value.
 */
package com.telmetro.app.ui.ads

internal class ClearMessageAction(private val viewModel: AdvertiseViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearMessage()
}
