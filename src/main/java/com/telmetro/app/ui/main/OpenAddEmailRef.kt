package com.telmetro.app.ui.main

/**
 * No-argument function object; every call goes straight to openAddEmail.
 */
private class OpenAddEmailRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.openAddEmail()
}
