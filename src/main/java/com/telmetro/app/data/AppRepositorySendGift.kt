/*
 * Sends a gift during a call by pairing the gift ID with the caller-supplied clientGiftId in the
 * request body, and returns the API's result.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.GiftSentResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SendGiftRequest

internal suspend fun sendGift(api: TelmeTroApi, callId: String, giftId: Long, clientGiftId: String): GiftSentResponse =
    api.sendGift(callId, SendGiftRequest(giftId, clientGiftId))
