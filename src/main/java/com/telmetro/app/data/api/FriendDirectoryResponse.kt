package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of people, with the number of the next page if there is one. */
@Serializable
data class FriendDirectoryResponse(
    val people: List<BriefPersonDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
