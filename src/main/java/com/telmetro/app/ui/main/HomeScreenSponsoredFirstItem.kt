/*
 * Renders the first sponsored ad from the UI state as a card in the feed grid, reporting views and
 * taps by ad id and opening the target link on tap.
 */
package com.telmetro.app.ui.main

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetro.app.data.api.PostDto
import com.telmetro.app.ui.ads.openAdLink

internal class HomeScreenSponsoredFirstItem(
    private val state: HomeUiState,
    private val activeSponsoredKey: String,
    private val inCall: Boolean,
    private val onAdSeen: (Long) -> Unit,
    private val onAdTapped: (Long) -> Unit,
    private val context: Context,
    private val openStory: MutableState<PostDto?>
) {

    @Composable
    fun LazyGridItemScope.Content() {
            // first() throws on an empty sponsored list, so this item must only be built when at
            // least one ad exists.
            val ad = state.sponsored.first()
            // Active only while the shared key equals sponsored-first, no call is in progress and
            // no story is open.
            SponsoredPostCard(
                ad = ad,
                isAdActive = activeSponsoredKey == "sponsored-first" && !inCall && openStory.value == null,
                onSeen = { onAdSeen(ad.id) },
                onAdTap = {
                    onAdTapped(ad.id)
                    openAdLink(context, ad.targetUrl)
                }
            )
    }
}
