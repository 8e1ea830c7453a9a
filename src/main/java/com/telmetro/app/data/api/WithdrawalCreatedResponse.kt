/*
 * Decodes a response holding one withdrawal object, which has no default, so decoding fails if the
 * withdrawal key is missing.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class WithdrawalCreatedResponse(val withdrawal: WithdrawalDto)
