package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The host directory with the call billing terms. */
@Serializable
data class HostsResponse(
    val hosts: List<HostDto> = emptyList(),
    @SerialName("billing_interval_seconds") val billingIntervalSeconds: Int = 15,
    @SerialName("free_call_seconds") val freeCallSeconds: Int = 0,
)
