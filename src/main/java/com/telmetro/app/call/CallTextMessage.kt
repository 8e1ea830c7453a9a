package com.telmetro.app.call

/** A text message exchanged during a call. */
data class CallTextMessage(val id: Long, val callId: String, val text: String, val mine: Boolean, val at: Long = System.currentTimeMillis())
