/*
 * Passes page unchanged to notifications on the receiver; a same-signature member takes precedence
 * over this extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.NotificationsResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.notifications(page: Int): NotificationsResponse = notifications(page)
