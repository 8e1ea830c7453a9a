/*
 * Sends a post id and its reaction string, both unchanged, to likePost and returns the result.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostLikeResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLikePost(id: Long, reaction: String): PostLikeResponse = likePost(id, reaction)
