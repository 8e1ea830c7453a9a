package com.telmetro.app.ui.channels

import android.content.Context
import android.net.Uri
import com.telmetro.app.data.ImageUpload
import java.io.File

/**
 * Copies a picked image into the cache as JPEG, named after [prefix]. The file and its mime
 * type, or null when the uri can't be read as an image.
 */
internal fun copyPickedImage(context: Context, uri: Uri, prefix: String): Pair<File, String>? {
    val bytes = ImageUpload.prepare(context.contentResolver, uri) ?: return null
    val file = File(context.cacheDir, "${prefix}_${System.currentTimeMillis()}.jpg")
    file.writeBytes(bytes)
    return file to "image/jpeg"
}
