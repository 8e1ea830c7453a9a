/*
 * Decodes membership data; each field has a default, so absent keys still decode.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MembershipResponse(
    val balance: String = "",
    val current: CurrentPlanDto? = null,
    val plans: List<PlanDto> = emptyList(),
    val boost: BoostDto = BoostDto(),
)
