/*
 * Forwards to matches() on the receiver; a member with this signature takes precedence over this
 * extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MatchesResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.matches(): MatchesResponse = matches()
