package com.telmetro.app.billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Without the Play Store, no price loads and a purchase is refused: the app stays unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayBillingTest {
    @Test
    fun playUnavailableAnswersUnpaid() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val session = SessionStore(app)
        val billing = PlayBilling(app, AppRepository(ApiClient(session), session))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(billing.state.value.prices.isEmpty())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        billing.buy(activity, "coins_100", PlayBilling.accountTag("0b6c5a4e-1f7e-4c3a-9d2b-7a1e5f3c2d10"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(billing.state.value.busy)
        assertEquals("Google Play is not available right now.", billing.state.value.message)
    }
}
