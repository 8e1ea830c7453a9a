/*
 * Lists the agent dashboard sections, each pairing its display label with a Material filled icon.
 */
package com.telmetro.app.ui.agent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/** Agent dashboard sections. */
enum class AgentTab(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each entry's ordinal and its position in values().
     */
    Hosts("Hosts", Icons.Filled.Groups),
    Commission("Commission", Icons.Filled.Payments),
    Account("Account", Icons.Filled.Person),
}
