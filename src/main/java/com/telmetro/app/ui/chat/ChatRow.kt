package com.telmetro.app.ui.chat

import com.telmetro.app.data.api.MessageDto

/** One row of the chat list: a sent message or one still waiting to go out. */
sealed interface ChatRow {
    /**
     * Prefixes "m" and "p" keep message ids and client ids from colliding.
     */
    val key: String
    data class Sent(val message: MessageDto) : ChatRow { override val key = "m${message.id}" }
    data class Waiting(val pending: PendingMessage) : ChatRow { override val key = "p${pending.clientId}" }
}
