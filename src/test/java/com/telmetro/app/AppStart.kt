package com.telmetro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: MainActivity against the backend stand-in, signed in as a new account, and saves
 * what shows to target/app-start.png (run it with -Dtest=AppStart; see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val app = AppRule {
        register("Bo")
        container.repository.postText("Hello from the backend stand-in", "plain", null)
    }

    @Test
    fun start() {
        app.waitForText("Hello from the backend stand-in")
        val view = app.compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idle()
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
