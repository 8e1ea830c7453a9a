package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** One row of the conversation list. */
@Serializable
data class ConversationDto(val id: Long)
