package com.telmetro.app.data

import com.telmetro.app.data.api.ChannelResponse
import com.telmetro.app.data.api.TelmeTroApi

// Channel info.
internal suspend fun channelCall(api: TelmeTroApi, id: Long): ChannelResponse = api.channel(id)
