/*
 * Follows a channel by passing its id unchanged to followChannel.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.followChannelRequest(id: Long) = followChannel(id)
