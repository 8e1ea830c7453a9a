package com.telmetro.app.data

import com.telmetro.app.data.api.ConversationsResponse
import com.telmetro.app.data.api.TelmeTroApi

// Message conversations.
internal suspend fun conversationsCall(api: TelmeTroApi): ConversationsResponse = api.conversations()
