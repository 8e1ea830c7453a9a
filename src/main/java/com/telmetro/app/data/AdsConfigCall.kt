/*
 * Fetches the ads configuration from the API and returns it unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AdsConfigDto
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun adsConfigCall(api: TelmeTroApi): AdsConfigDto {
    return api.adsConfig()
}
