/*
 * Loads host earnings for the device's current offset from UTC.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.HostEarningsResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.util.TimeZone

suspend fun TelmeTroApi.fetchHostEarnings(): HostEarningsResponse {
    // The offset includes any daylight saving in force now, so 19,800,000 ms becomes 330 minutes.
    val tzOffsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000
    return hostEarnings(tzOffsetMinutes)
}
