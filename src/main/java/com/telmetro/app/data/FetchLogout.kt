/*
 * Calls the API's logout endpoint and returns its MessageResponse unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLogout(): MessageResponse = logout()
