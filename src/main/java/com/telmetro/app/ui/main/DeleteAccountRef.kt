package com.telmetro.app.ui.main

/**
 * Password and confirm may be null; onResult is passed through for deleteAccount to call.
 */
internal class DeleteAccountRef(private val viewModel: HomeViewModel) : (String?, String?, (String?) -> Unit) -> Unit {
    override fun invoke(password: String?, confirm: String?, onResult: (String?) -> Unit): Unit = viewModel.deleteAccount(password, confirm, onResult)
}
