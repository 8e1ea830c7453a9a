/*
 * Fetches unread notification data from the API and returns it as received.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.UnreadResponse

suspend fun unreadNotificationsCall(api: TelmeTroApi): UnreadResponse =
    api.unreadNotifications()
