/*
 * Builds a multipart channel update from text fields and optional photo and banner files, then
 * sends it for the given channel id.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChannelResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.io.File

suspend fun updateChannelCall(
    api: TelmeTroApi,
    repository: AppRepository,
    id: Long,
    name: String,
    description: String?,
    category: String?,
    website: String?,
    photo: File?,
    photoMime: String?,
    banner: File?,
    bannerMime: String?,
): ChannelResponse {
    // Null photo or banner arguments are handed to imagePart as they are, under the part names
    // "photo" and "banner".
    return api.updateChannel(
        id,
        repository.channelFields(name, description, category, website),
        repository.imagePart("photo", photo, photoMime),
        repository.imagePart("banner", banner, bannerMime),
    )
}
