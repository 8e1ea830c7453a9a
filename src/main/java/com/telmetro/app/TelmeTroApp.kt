package com.telmetro.app

import android.app.Application
import com.telmetro.app.diagnostics.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Application entry point. Holds the [AppContainer] used by the rest of the app.
 */
class TelmeTroApp : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Installed before the container is built, so a crash while constructing it is still
        // recorded.
        CrashReporter.install(this)
        container = AppContainer(this)
        // Sends pending crash reports after a short delay.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // Runs after onCreate has assigned container, so reading it here cannot hit an
            // uninitialized lateinit.
            delay(5_000)
            CrashReporter.sendPending(this@TelmeTroApp, container.repository)
        }
    }
}
