/*
 * Wraps a single purchase found under a top-level "purchase" JSON key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class PurchaseResponse(val purchase: PurchaseDto)
