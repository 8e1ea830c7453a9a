package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReorderPhotosRequest

/**
 * `reorderPhotos`: wraps the ids list into a `ReorderPhotosRequest` and sends it.
 */
internal class ReorderPhotosCall(private val ids: List<Long>) {
    /**
     * Ids are sent in list order as given. An empty list is still sent.
     */
    suspend operator fun invoke(api: TelmeTroApi) = api.reorderPhotos(ReorderPhotosRequest(ids))
}
