/*
 * Renders a feed ad inside a lazy grid cell, using the banner unit id from the ads configuration
 * it holds.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.AdsConfigDto
import com.telmetro.app.ui.ads.FeedAd

internal class HomeScreenBannerAdItem(private val adsConfig: AdsConfigDto) {

    @Composable
    fun LazyGridItemScope.Content() {
        FeedAd(adsConfig.bannerUnitId)
    }
}
