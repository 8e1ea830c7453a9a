/*
 * Converts the discover filters to a query with toQuery and passes it to discover.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.DiscoverFilters
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.toQuery

suspend fun TelmeTroApi.discoverRequest(filters: DiscoverFilters) =
    discover(filters.toQuery())
