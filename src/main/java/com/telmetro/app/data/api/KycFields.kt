/*
 * Groups nine non-nullable string values, from full name through bank branch, with no defaults.
 */
package com.telmetro.app.data.api

data class KycFields(
    val fullName: String, val nidNumber: String, val dateOfBirth: String,
    val bkashNumber: String, val nagadNumber: String,
    val bankAccountName: String, val bankAccountNumber: String, val bankName: String, val bankBranch: String,
)
