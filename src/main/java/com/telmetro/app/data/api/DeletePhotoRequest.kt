/*
 * Deletes a photo by passing its id unchanged to deletePhoto.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.deletePhotoRequest(id: Long) = deletePhoto(id)
