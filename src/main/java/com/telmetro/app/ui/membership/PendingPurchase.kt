package com.telmetro.app.ui.membership

import com.telmetro.app.data.api.BoostDto
import com.telmetro.app.data.api.PlanDto

/** A plan or boost purchase that is pending. */
internal sealed interface PendingPurchase {
    /**
     * Sealed, so a when over Plan and Boost needs no else branch.
     */
    data class Plan(val plan: PlanDto) : PendingPurchase
    data class Boost(val boost: BoostDto) : PendingPurchase
}
