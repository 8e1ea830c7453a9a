package com.telmetro.app.data

import com.telmetro.app.data.api.MyChannelsResponse
import com.telmetro.app.data.api.TelmeTroApi

/**
 * A member myChannels() on TelmeTroApi takes precedence over this extension.
 */
suspend fun TelmeTroApi.myChannels(): MyChannelsResponse = myChannels()
