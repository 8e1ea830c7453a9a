package com.telmetro.app.ui.main

import java.io.File

/**
 * All six arguments keep their order and nullability; duration, extra and channelId may be null.
 */
internal class UploadPostRef(private val viewModel: HomeViewModel) : (File, String, String, Int?, String?, Long?) -> Unit {
    override fun invoke(file: File, mediaType: String, caption: String, duration: Int?, extra: String?, channelId: Long?): Unit = viewModel.uploadPost(file, mediaType, caption, duration, extra, channelId)
}
