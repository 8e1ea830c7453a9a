/*
 * Body sending a latitude and longitude pair as two doubles.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LocationRequest(val latitude: Double, val longitude: Double)
