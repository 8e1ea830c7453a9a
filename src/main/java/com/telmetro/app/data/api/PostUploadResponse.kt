/*
 * Holds the one post that an upload response body decodes into.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PostUploadResponse(val post: PostDto)
