package com.telmetro.app.data

import com.telmetro.app.data.api.MeResponse
import com.telmetro.app.data.api.TelmeTroApi

/**
 * If TelmeTroApi has a member me(), Kotlin calls it, not this.
 */
suspend fun TelmeTroApi.me(): MeResponse = me()
