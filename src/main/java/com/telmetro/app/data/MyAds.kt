/*
 * Forwards to myAds() on the receiver; a member with this signature takes precedence over this
 * extension.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MyAdsResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.myAds(): MyAdsResponse = myAds()
