/*
 * Passes id unchanged to pass on the receiver; a same-signature member takes precedence over this
 * extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SwipeResponse

suspend fun TelmeTroApi.pass(id: Long): SwipeResponse = pass(id)
