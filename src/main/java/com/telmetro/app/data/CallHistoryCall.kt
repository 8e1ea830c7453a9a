package com.telmetro.app.data

import com.telmetro.app.data.api.CallHistoryResponse
import com.telmetro.app.data.api.TelmeTroApi

// Call history (paginated).
internal suspend fun callHistoryCall(api: TelmeTroApi, page: Int): CallHistoryResponse = api.callHistory(page)
