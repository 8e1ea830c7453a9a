/*
 * Reports an impression of the ad with the given id and returns the API's acknowledgement.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AdAckResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun adImpressionCall(api: TelmeTroApi, id: Long): AdAckResponse {
    return api.adImpression(id)
}
