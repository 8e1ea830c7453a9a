package com.telmetro.app.ui.kyc

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Everything the status screen needs to say about one KYC state. */
internal class StatusLook(
    val icon: ImageVector,
    val color: Color,
    val title: String,
    val body: String,
)
