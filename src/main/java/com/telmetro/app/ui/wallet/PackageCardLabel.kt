package com.telmetro.app.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Label of the Play button in [PackageCard]: a single line, ellipsized when it is too long.
 */
internal class PackageCardLabel(
    private val playLabel: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A long label is cut with an ellipsis on its single line instead of wrapping.
        Text(
            text = playLabel,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
