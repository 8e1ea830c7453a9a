/*
 * Exercises the Advertise screen reached from the account entry. MyAdsTest seeds an ad with views
 * and a click, then checks prices, balance, stats, and pausing and resuming. CreateAdTest fills
 * the ad form with or without coins and media, then checks what reaches the test backend. The
 * top-level helpers open the screen, answer the photo picker with a temporary file, and type into
 * fields after scrolling them into view.
 */
package com.telmetro.app.ui.ads

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.data.ApiResult
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The temporary file holds 64 bytes, 0 through 63, under a .jpg name; the tests pass it as the
 * picked media.
 */
private fun photo(): File = File.createTempFile("adphoto", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }

private fun AppRule.openAdvertise() {
    openAccountEntry("Advertise")
    waitForText("Balance:", substring = true)
}

private fun AppRule.pickPhoto() {
    compose.onNodeWithText("Photo").performClick()
    val activity = shadowOf(compose.activity)
    val request = activity.nextStartedActivityForResult
    // The picker is answered directly with a file Uri, as if a photo had been chosen.
    activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
    waitForText("Photo attached")
}

/**
 * Scrolls the labelled field into view before typing into it.
 */
private fun AppRule.type(label: String, text: String) =
    compose.onNodeWithText(label).performScrollTo().performTextInput(text)

/** Ana, with coins credited by test code and one ad already running, seen and clicked. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {
    private var ana = 0L

    @get:Rule val app = AppRule {
        ana = (register("Ana") as ApiResult.Ok).value.user.id
        backend.credit(ana, 5000)
        // The 2-day ad shown everywhere costs 1000, so the 5000 credited leaves the 4000 balance
        // checked below.
        val ad = (container.repository.createAd(mapOf("target_url" to "https://ana.example", "days" to "2", "headline" to "Ana's cakes"), photo(), "image/jpeg") as ApiResult.Ok).value.ad
        // Three impressions and one click give the 3 views · 1 clicks line.
        repeat(3) { container.repository.adImpression(ad.id) }
        container.repository.adClick(ad.id)
    }

    @Test
    fun pricingAndMyAdsWithTheirStats() = with(app) {
        openAdvertise()
        waitForText("Balance: 4000 Ponti")
        compose.onNodeWithText("Within 20 km · 250/day").assertExists()
        compose.onNodeWithText("3 views · 1 clicks").performScrollTo()
        compose.onNodeWithText("Active · Everywhere · 2 days · 1000 Ponti").assertExists()
        // with returns its last expression, so this Unit keeps the test method's return type void,
        // as JUnit requires.
        Unit
    }

    @Test
    fun pauseAndResume() = with(app) {
        openAdvertise()
        compose.onNodeWithText("Pause").performScrollTo().performClick()
        waitForText("Resume")
        assertEquals("paused", backend.ads.values.single().state)
        compose.onNodeWithText("Resume").performScrollTo().performClick()
        waitForText("Pause")
        assertEquals("active", backend.ads.values.single().state)
    }
}

/** Ana creates ads: with coins credited by test code and a location fix; without coins; without media. */
@RunWith(RobolectricTestRunner::class)
class CreateAdTest {
    private var ana = 0L

    @get:Rule val app = AppRule {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Granted before the app starts, so no permission request interrupts the form.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ana = (register("Ana") as ApiResult.Ok).value.user.id
    }

    @Test
    fun createAnAdAroundMyLocation() = with(app) {
        backend.credit(ana, 1000)
        openAdvertise()
        // A fix stamped with the current time is fed to the GPS provider below, and its
        // coordinates must come back as the ad's place.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.81; longitude = 90.41; time = System.currentTimeMillis() }
        shadowOf(compose.activity.getSystemService(LocationManager::class.java)).run {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(fix)
        }
        pickPhoto()
        compose.onNodeWithText("Shop now").performSemanticsAction(SemanticsActions.OnClick) // chips sit in sideways rows
        type("Link (https://…)", "https://cakes.example")
        // The field is cleared first so the typed 3 replaces any value it already shows.
        compose.onNodeWithText("Days (1–30)").performScrollTo().performTextClearance()
        type("Days (1–30)", "3")
        type("Headline", "Fresh cakes")
        type("Text", "Baked today")
        // Choosing 5 km at 100 a day for 3 days costs 300, so the 1000 credited leaves the 700
        // balance checked at the end.
        compose.onNodeWithText("Within 5 km · 100/day").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Create ad").performScrollTo().performClick()
        waitForText("Your ad is running.")
        val ad = backend.ads.values.single()
        // One list compares every field the form sent, with the radius as 5 and the place as the
        // simulated fix.
        assertEquals(listOf("Shop now", "https://cakes.example", 3, "Fresh cakes", "Baked today", 5, 23.81 to 90.41),
            listOf(ad.ctaLabel, ad.targetUrl, ad.days, ad.headline, ad.body, ad.radiusKm, ad.place))
        compose.onNodeWithText("OK").performClick()
        waitForText("Balance: 700 Ponti")
    }

    @Test
    fun withoutEnoughCoinsAddPontiOpensTheWallet() = with(app) {
        openAdvertise()
        // No coins are credited in this test, so creation is refused with the low-balance message.
        pickPhoto()
        type("Link (https://…)", "https://cakes.example")
        compose.onNodeWithText("Create ad").performScrollTo().performClick()
        waitForText("Your balance is too low. Add coins to continue.")
        compose.onNodeWithText("Add Ponti").performClick()
        waitForText("Transactions")
    }

    @Test
    fun withoutMediaTheAppSaysSo() = with(app) {
        openAdvertise()
        compose.onNodeWithText("Create ad").performScrollTo().performClick()
        waitForText("Choose a photo or a video for your ad.")
    }
}
