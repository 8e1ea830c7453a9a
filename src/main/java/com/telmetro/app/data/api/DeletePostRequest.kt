/*
 * Deletes a post by passing its id unchanged to deletePost.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.deletePostRequest(id: Long) = deletePost(id)
