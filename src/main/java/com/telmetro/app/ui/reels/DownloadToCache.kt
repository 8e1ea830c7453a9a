package com.telmetro.app.ui.reels

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads [url] into the cache directory as [fileName], replacing an earlier copy. Throws when
 * the download fails, leaving no partial file behind.
 */
suspend fun downloadToCache(context: Context, url: String, fileName: String): File =
    withContext(Dispatchers.IO) {
        val out = File(context.cacheDir, fileName)
        try {
            URL(url).openStream().use { input -> out.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            out.delete()
            throw e
        }
        out
    }
