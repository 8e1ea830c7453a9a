/*
 * Forwards to membership() on the receiver; a member with this signature takes precedence over
 * this extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.membership(): MembershipResponse = membership()
