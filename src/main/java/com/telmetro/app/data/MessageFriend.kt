/*
 * Passes id unchanged to messageFriend on the receiver; a same-signature member takes precedence
 * over this extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendMessageResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.messageFriend(id: Long): FriendMessageResponse = messageFriend(id)
