package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; missing strings decode as empty, productId and bonus as null.
 */
@Serializable
data class WalletPackageDto(
    val id: Long,
    @SerialName("product_id")
    val productId: String? = null,
    val balance: String = "",
    val bonus: String? = null,
    val total: String = "",
    val price: String = "",
    // Price in BDT; null when the field is absent.
    @SerialName("price_bdt")
    val priceBdt: String? = null,
)
