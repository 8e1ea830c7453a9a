/*
 * Wraps sharing post id as a suspend lambda; its SharePostRequest is always built with null as its
 * only argument.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostUploadResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SharePostRequest

fun sharePostCall(id: Long): suspend (TelmeTroApi) -> PostUploadResponse = { api: TelmeTroApi -> api.sharePost(id, SharePostRequest(null)) }
