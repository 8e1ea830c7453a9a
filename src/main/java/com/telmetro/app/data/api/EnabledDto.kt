/*
 * One enabled flag that decodes as false when the key is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class EnabledDto(val enabled: Boolean = false)
