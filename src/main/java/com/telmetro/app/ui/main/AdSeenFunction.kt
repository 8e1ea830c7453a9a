/*
 * Adapts HomeViewModel.adSeen into a plain (Long) -> Unit callback object.
 */
package com.telmetro.app.ui.main

internal class AdSeenFunction(private val receiver: HomeViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) = receiver.adSeen(id)
}
