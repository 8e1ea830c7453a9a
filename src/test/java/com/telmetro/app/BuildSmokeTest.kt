package com.telmetro.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class BuildSmokeTest {
    @Test
    fun resourcesKeepTheirIds() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("TelmeTro", app.getString(R.string.app_name))
    }
}
