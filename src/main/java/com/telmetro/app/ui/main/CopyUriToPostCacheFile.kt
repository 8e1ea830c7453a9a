package com.telmetro.app.ui.main

import android.content.Context
import android.net.Uri

import java.io.File

/**
 * Copy picked post media to a new file in cacheDir, named .mp4 for a "video" mediaType and .jpg
 * otherwise.
 *
 * Runs blocking I/O. Returns null when the content can't be opened or the copy fails.
 */
internal fun copyUriToPostCacheFile(context: Context, uri: Uri, mediaType: String): File? =
    runCatching {
        val ext = if (mediaType == "video") "mp4" else "jpg"
        val tmp = File(context.cacheDir, "post_${System.currentTimeMillis()}.$ext")
        val input = context.contentResolver.openInputStream(uri) ?: return@runCatching null
        input.use { ins ->
            tmp.outputStream().use { out -> ins.copyTo(out) }
        }
        tmp
    }.getOrNull()
