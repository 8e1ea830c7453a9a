/*
 * Serializable reply carrying a deletion flag; a missing deleted key decodes as false.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DeletedResponse(
    val deleted: Boolean = false,
)
