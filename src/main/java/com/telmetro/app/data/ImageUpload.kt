package com.telmetro.app.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/** Turns a picked image into the JPEG bytes the upload endpoints take. */
object ImageUpload {
    /** Null when the uri can't be read or holds no image. */
    fun prepare(resolver: ContentResolver, uri: Uri): ByteArray? = runCatching {
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }.getOrNull()
}
