/*
 * Wraps a latitude and longitude pair into a location request, sends it to the API and returns the
 * saved response as is.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LocationRequest
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SavedResponse

internal suspend fun saveLocation(
    api: TelmeTroApi,
    latitude: Double,
    longitude: Double,
): SavedResponse = api.saveLocation(LocationRequest(latitude, longitude))
