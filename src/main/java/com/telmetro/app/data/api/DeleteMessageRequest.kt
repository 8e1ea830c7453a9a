/*
 * Deletes a message by passing its id unchanged to deleteMessage.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.deleteMessageRequest(id: Long) = deleteMessage(id)
