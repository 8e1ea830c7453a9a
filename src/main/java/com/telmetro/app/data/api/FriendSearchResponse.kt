package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** person is null when no one has that account number. */
@Serializable
data class FriendSearchResponse(val person: PersonDto? = null)
