package com.telmetro.app.ui.main

import java.io.File

/**
 * All six arguments keep their order and nullability; durationSeconds, caption and channelId may be null.
 */
internal class UploadPostRef(private val viewModel: HomeViewModel) : (File, String, String, Int?, String?, Long?) -> Unit {
    override fun invoke(file: File, mimeType: String, mediaType: String, durationSeconds: Int?, caption: String?, channelId: Long?): Unit = viewModel.uploadPost(file, mimeType, mediaType, durationSeconds, caption, channelId)
}
