/*
 * Renders one sponsored card for a chunk of the feed grid, reporting views and taps by ad id and
 * opening the ad's target link on tap.
 */
package com.telmetro.app.ui.main

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetro.app.data.api.AdDto
import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.ads.openAdLink

internal class HomeScreenSponsoredChunkItem(
    private val ad: AdDto,
    private val activeSponsoredKey: String,
    private val chunkIndex: Int,
    private val inCall: Boolean,
    private val onAdSeen: (Long) -> Unit,
    private val onAdTapped: (Long) -> Unit,
    private val context: Context,
    private val openStory: MutableState<PostDto?>
) {

    @Composable
    fun LazyGridItemScope.Content() {
            // Active only when the shared key names this chunk (chunkIndex 2 must match
            // sponsored-2), no call is in progress and no story is open; a tap is reported before
            // the link opens.
            SponsoredPostCard(
                ad = ad,
                isAdActive = activeSponsoredKey == "sponsored-$chunkIndex" && !inCall && openStory.value == null,
                onSeen = { onAdSeen(ad.id) },
                onAdTap = {
                    onAdTapped(ad.id)
                    openAdLink(context, ad.targetUrl)
                }
            )
    }
}
