package com.telmetro.app.ui.chat

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import java.io.File

/**
 * Copy a picked document to a new file in cacheDir.
 *
 * Runs blocking I/O. Returns null when the content can't be opened or the
 * copy fails.
 */
internal fun copyToCache(context: Context, resolver: ContentResolver, contentUri: Uri): File? =
    runCatching {
        val tmp = File(context.cacheDir, "chat_file_${System.currentTimeMillis()}")
        // Returning here creates no file, since only outputStream creates tmp.
        val input = resolver.openInputStream(contentUri) ?: return@runCatching null
        input.use { ins ->
            tmp.outputStream().use { out -> ins.copyTo(out) }
        }
        tmp
    }.getOrNull()
