/*
 * The conversation list; a missing conversations key decodes as empty.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ConversationsResponse(val conversations: List<ConversationDto> = emptyList())
