/*
 * Suspend wrapper that hands a content Uri to ImageUpload.prepare and returns its bytes or null.
 */
package com.telmetro.app.ui.chat

import android.content.ContentResolver
import android.net.Uri

import com.telmetro.app.data.ImageUpload

internal suspend fun prepareImage(resolver: ContentResolver, uri: Uri): ByteArray? =
    ImageUpload.prepare(resolver, uri)
