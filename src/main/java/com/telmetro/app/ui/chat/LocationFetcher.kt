package com.telmetro.app.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The device's location, for sharing it in a chat and for the nearby features. */
object LocationFetcher {
    /**
     * The newest last known fix of the enabled providers, or else a fresh fix, waited for up to
     * 15 seconds. Null without location permission or when no fix comes.
     */
    @SuppressLint("MissingPermission")
    suspend fun current(context: Context): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            val providers = manager.getProviders(true)
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?: providers.firstOrNull()?.let { provider ->
                    withTimeoutOrNull(15_000) {
                        suspendCancellableCoroutine { cont ->
                            val signal = CancellationSignal()
                            cont.invokeOnCancellation { signal.cancel() }
                            LocationManagerCompat.getCurrentLocation(
                                manager, provider, signal, ContextCompat.getMainExecutor(context),
                            ) { cont.resume(it) }
                        }
                    }
                }
        } catch (e: SecurityException) {
            null
        }
    }
}
