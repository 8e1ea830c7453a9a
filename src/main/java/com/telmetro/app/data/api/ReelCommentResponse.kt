/*
 * Maps a JSON object whose required comment field holds exactly one ReelCommentDto.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReelCommentResponse(val comment: ReelCommentDto)
