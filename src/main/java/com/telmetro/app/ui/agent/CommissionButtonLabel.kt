/*
 * Labels the commission button "Open KYC" when needsKyc is true, otherwise "Withdraw commission",
 * inside a RowScope content slot.
 */
package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CommissionButtonLabel(private val needsKyc: Boolean) {
    @Composable
    operator fun RowScope.invoke() { Text(if (needsKyc) "Open KYC" else "Withdraw commission") }
}
