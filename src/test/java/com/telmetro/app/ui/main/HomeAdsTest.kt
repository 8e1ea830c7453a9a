/*
 * Sets up feed ads on the backend, credits an advertiser, and has it create one ad and one plain
 * post before the test user is set up. One test scrolls to the sponsored card and waits for the
 * backend to count one impression and then one click. It also checks that the ad's link opens as a
 * VIEW intent. The other test scrolls to the banner slot and checks its label through Espresso, as
 * a View rather than a Compose node.
 */
package com.telmetro.app.ui.main

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.AdsConfigDto
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Bo advertises; ads are on for the feed, with a banner unit. */
@RunWith(RobolectricTestRunner::class)
class HomeAdsTest {
    private var ad = 0L

    @get:Rule val app = AppRule {
        // Ads are configured before anything is created, so the feed reads this config with the
        // banner unit id that bannerSlot expects.
        backend.configureAds(AdsConfigDto(enabled = true, bannerUnitId = "feed-banner", maxAdsInFeed = 2))
        val bo = person("Bo")
        // The advertiser is credited before createAd is called.
        backend.credit(bo.id, 1_000)
        val fields = mapOf("advertiser" to "Bo's Bakery", "headline" to "Fresh bread", "target_url" to "https://bakery.example/", "days" to "1")
        ad = (bo.repository.createAd(fields, photo(), "image/jpeg") as ApiResult.Ok).value.ad.id
        bo.repository.postText("Hello from Bo", "plain", null)
        me("Ana")
    }

    @Test
    fun sponsoredPostCountsItsImpressionAndClickAndOpensItsLink() = with(app) {
        scrollTo("sponsored-first")
        waitForText("Fresh bread")
        // The impression count must reach exactly 1; it is compared as 1L because the counter is a
        // Long.
        compose.waitUntil(30_000) { backend.ads.getValue(ad).impressions == 1L }
        compose.onNodeWithText("Learn more").performScrollTo().performClick()
        compose.waitUntil(30_000) { backend.ads.getValue(ad).clicks == 1L }
        // Takes the next intent started from the application, so the click must come first; it
        // returns null if nothing was started.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        // Action and URL are compared as one pair, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW to "https://bakery.example/", opened.action to opened.dataString)
    }

    @Test
    fun bannerSlot() {
        app.scrollTo("banner")
        // The label joins "Ad · " with the unit id configured in setup.
        onView(withText("Ad · feed-banner")).check(matches(isDisplayed()))
    }
}
