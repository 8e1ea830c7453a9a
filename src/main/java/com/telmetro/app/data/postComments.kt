/*
 * Requests one page of comments for the given id and page number.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostCommentsResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.postComments(id: Long, page: Int): PostCommentsResponse =
    postComments(id, page)
