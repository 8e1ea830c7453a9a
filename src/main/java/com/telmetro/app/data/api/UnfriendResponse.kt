package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** No field of it is read. */
@Serializable
class UnfriendResponse
