package com.telmetro.app.ui.main

/**
 * No-argument function object; every call goes straight to clearPostMessage.
 */
private class ClearPostMessageRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.clearPostMessage()
}
