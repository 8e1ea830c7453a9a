/*
 * Prompts for location permission through an explanatory dialog and, while permission is held,
 * reports a fetched location to a callback no more than once per sync interval. Two
 * SharedPreferences keys coordinate this: "asked" keeps the dialog from reappearing after a first
 * answer, and "last_sync" throttles reports. A LaunchedEffect keyed on a counter decides each time
 * whether to sync or to ask. The permission result bumps that counter, so the decision reruns
 * right after a grant.
 */
package com.telmetro.app.ui.ads

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.telmetro.app.ui.chat.LocationFetcher

/**
 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
 */
private const val SYNC_EVERY_MS = 6L * 60 * 60 * 1000

private const val PREFS = "location_prefs"

/** Asks once for location access and, once granted, reports the device location
 *  to [onLocation] at most every 6 hours. */
@Composable
fun LocationSync(onLocation: (Double, Double) -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    var asking by remember { mutableStateOf(false) }
    // Bumped only by the permission callback; each change restarts the LaunchedEffect keyed on it.
    var trigger by remember { mutableIntStateOf(0) }

    val requestPerms = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        prefs.edit().putBoolean("asked", true).apply()
        // A grant of either coarse or fine location counts, matching locationGranted; a full
        // denial leaves the counter alone, so no sync attempt follows.
        if (result.values.any { it }) trigger++
    }

    // On first composition and after a grant: if already granted, maybe sync.
    LaunchedEffect(trigger) {
        if (context.locationGranted()) {
            // With no stored "last_sync" the default 0 makes the elapsed time huge, so the first
            // granted run is always due.
            val due = System.currentTimeMillis() - prefs.getLong("last_sync", 0L) > SYNC_EVERY_MS
            if (due) {
                // A null location skips both the callback and the timestamp write, so the next
                // effect run tries again.
                LocationFetcher.current(context)?.let {
                    onLocation(it.latitude, it.longitude)
                    prefs.edit().putLong("last_sync", System.currentTimeMillis()).apply()
                }
            }
        } else if (!prefs.getBoolean("asked", false)) {
            asking = true
        }
    }

    if (asking) {
        AlertDialog(
            onDismissRequest = { asking = false; prefs.edit().putBoolean("asked", true).apply() },
            title = { Text("Meetups near you") },
            text = { Text("TelmeTro can show you nearby meetups when you allow location access. Your location is never shown to others.") },
            confirmButton = {
                TextButton(onClick = {
                    asking = false
                    requestPerms.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                        )
                    )
                }) { Text("Allow") }
            },
            dismissButton = {
                TextButton(onClick = { asking = false; prefs.edit().putBoolean("asked", true).apply() }) { Text("Not now") }
            },
        )
    }
}

/**
 * Either permission alone is enough.
 */
private fun Context.locationGranted(): Boolean =
    listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        .any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
