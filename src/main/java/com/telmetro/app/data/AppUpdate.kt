/*
 * Fetches update information from the API, always passing the fixed app value "user".
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AppUpdateDto
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun appUpdate(api: TelmeTroApi): AppUpdateDto {
    return api.appUpdate(app = "user")
}
