/*
 * Turns the picked media and the ad form into one submission for the view model. The media is
 * copied into a cache file, and a video is swapped for its compressed version when compression
 * returns a file. The form becomes a string map that leaves out blank optional text.
 */
package com.telmetro.app.ui.ads

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.telmetro.app.media.VideoCompressor
import com.telmetro.app.ui.chat.LocationFetcher
import com.telmetro.app.ui.main.copyUriToPostCacheFile
import java.io.File

/** Reads the picked media, compresses videos, and submits the ad with its settings. */
internal suspend fun submitAdvertisement(
    context: Context,
    viewModel: AdvertiseViewModel,
    mediaUri: Uri?,
    mediaType: String,
    setWorking: (Boolean) -> Unit,
    cta: String,
    target: String,
    durationDays: Int,
    advertiser: String,
    headline: String,
    body: String,
    radiusKm: Int?,
) {
    // With no media picked it returns without calling setWorking, so the caller's working flag
    // stays as it was.
    val uri = mediaUri ?: return
    val copied = copyUriToPostCacheFile(context, uri, mediaType)
    if (copied == null) {
        setWorking(false)
        viewModel.problem("That file could not be read.")
        return
    }
    var file: File = copied
    // If the resolver knows no type, the type comes from mediaType; for example, a video falls
    // back to video/mp4.
    var mime = context.contentResolver.getType(uri)
        ?: if (mediaType == "video") "video/mp4" else "image/jpeg"
    if (mediaType == "video") {
        // A null result keeps the uncompressed copy and its type; otherwise the copy is deleted.
        VideoCompressor.compress(context, copied)?.let { smaller ->
            copied.delete()
            file = smaller
            mime = "video/mp4"
        }
    }
    val texts = buildMap {
        put("cta_label", cta)
        put("target_url", target.trim())
        put("days", durationDays.toString())
        if (advertiser.isNotBlank()) put("advertiser", advertiser.trim())
        if (headline.isNotBlank()) put("headline", headline.trim())
        if (body.isNotBlank()) put("body", body.trim())
        // Coordinates are sent only with a radius, when either location permission is granted and
        // a location is found; otherwise only radius_km goes.
        radiusKm?.let { km ->
            put("radius_km", km.toString())
            // Attach the current location only when location permission
            // has already been granted.
            val granted = listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ).any {
                ContextCompat.checkSelfPermission(context, it) ==
                    PackageManager.PERMISSION_GRANTED
            }
            if (granted) {
                LocationFetcher.current(context)?.let { here ->
                    put("latitude", here.latitude.toString())
                    put("longitude", here.longitude.toString())
                }
            }
        }
    }
    setWorking(false)
    viewModel.submit(texts, file, mime)
}
