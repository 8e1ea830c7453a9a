/*
 * Wraps a product id and purchase token into a PlayPurchaseRequest and returns the
 * PurchaseResponse from TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PlayPurchaseRequest
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.PurchaseResponse

suspend fun TelmeTroApi.playPurchase(productId: String, purchaseToken: String): PurchaseResponse =
    playPurchase(PlayPurchaseRequest(productId, purchaseToken))
