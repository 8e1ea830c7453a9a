package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.UnreadResponse

/**
 * A TelmeTroApi member with this same signature always wins over this extension.
 */
suspend fun TelmeTroApi.markAllNotificationsRead(): UnreadResponse = markAllNotificationsRead()
