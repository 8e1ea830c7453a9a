/*
 * Exposes the API's likesReceived call as a suspend helper internal to the module.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LikesReceivedResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLikesReceived(): LikesReceivedResponse = likesReceived()
