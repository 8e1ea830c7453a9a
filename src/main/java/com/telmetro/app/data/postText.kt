/*
 * Calls createTextPost with the fixed type "text" plus the caption, style and an optional channel
 * id.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostUploadResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.postText(caption: String, style: String, channelId: Long?): PostUploadResponse =
    createTextPost("text", caption, style, channelId)
