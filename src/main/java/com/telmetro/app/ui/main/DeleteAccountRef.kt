package com.telmetro.app.ui.main

/**
 * Password and reason may be null; onResult is passed through for deleteAccount to call.
 */
internal class DeleteAccountRef(private val viewModel: HomeViewModel) : (String?, String?, (String?) -> Unit) -> Unit {
    override fun invoke(password: String?, reason: String?, onResult: (String?) -> Unit): Unit = viewModel.deleteAccount(password, reason, onResult)
}
