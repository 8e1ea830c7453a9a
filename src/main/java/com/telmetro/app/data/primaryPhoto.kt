/*
 * Calls primaryPhoto for the given id and returns the resulting ProfileResponse.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ProfileResponse

suspend fun TelmeTroApi.primaryPhoto(id: Long): ProfileResponse =
    primaryPhoto(id)
