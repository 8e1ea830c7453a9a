/*
 * Returns a ProfileResponse from a profile call that takes no arguments.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ProfileResponse

suspend fun TelmeTroApi.profile(): ProfileResponse =
    profile()
