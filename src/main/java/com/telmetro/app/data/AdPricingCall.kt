/*
 * Fetches ad pricing from the API and returns it unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AdPricingDto
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun adPricingCall(api: TelmeTroApi): AdPricingDto {
    return api.adPricing()
}
