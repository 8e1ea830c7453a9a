package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

/**
 * Filters reach the API only through toQuery; return type follows discover.
 */
suspend fun TelmeTroApi.discoverRequest(filters: DiscoverFilters) =
    discover(filters.toQuery())
