/*
 * Wraps the uploaded reel, which JSON carries under the "reel" key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReelUploadResponse(val reel: ReelDto)
