package com.telmetro.app.ui.channels

import java.io.File

/** Channel form field values. */
class ChannelForm(
    val name: String,
    val description: String?,
    val category: String?,
    val website: String?,
    val photo: File?,
    val photoMime: String?,
    val banner: File?,
    val bannerMime: String?,
)
