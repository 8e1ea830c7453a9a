package com.telmetro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the agent build (BuildConfig.AGENT_APP) signed out against the backend stand-in, and saves
 * its agent sign-in form to target/agent-start.png (run it with -Dtest=AgentStart; see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentStart {
    @get:Rule val app = AppRule { BuildConfig.AGENT_APP = true }

    @After fun userBuild() { BuildConfig.AGENT_APP = false }

    @Test
    fun start() {
        app.waitForText("Agent sign in")
        val view = app.compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idle()
        File("target/agent-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
