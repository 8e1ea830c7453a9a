package com.telmetro.app.ui.chat

/**
 * A message still going out, shown as a bubble until the server's copy arrives. [type] is the
 * message type ("text", "image", "file", "location", "voice"); [text] is the body, file name or
 * location label; [localUri] points at the picked image, file or recording. A failed send keeps
 * its bubble with [error] until it is retried or discarded.
 */
data class PendingMessage(
    val clientId: String,
    val type: String,
    val text: String? = null,
    val localUri: String? = null,
    val durationSeconds: Int? = null,
    val failed: Boolean = false,
    val error: String? = null,
)
