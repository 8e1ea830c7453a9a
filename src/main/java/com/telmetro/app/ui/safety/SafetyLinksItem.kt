/*
 * Builds a card of link rows for the safety screen, with each row forwarding a tap to a callback.
 * The first two rows pass a page identifier to onOpenPage. The password row only flips state that
 * the caller owns, so the caller decides what opens.
 */
package com.telmetro.app.ui.safety

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SafetyLinksItem(
    usesPassword: Boolean,
    onOpenPage: (String) -> Unit,
    passwordOpen: MutableState<Boolean>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(vertical = 4.dp)) {
            LinkRow(Icons.Filled.Shield, "Safety tips") { onOpenPage("safety-tips") }
            LinkRow(Icons.Filled.Shield, "Community guidelines") { onOpenPage("community-guidelines") }
            // The password entry is only offered to accounts that sign in with a password.
            if (usesPassword) {
                // Setting passwordOpen to true is the row's only effect; code that reads this
                // caller-owned state reacts to it. Nothing here sets it back to false.
                LinkRow(Icons.Filled.Lock, "Change password") { passwordOpen.value = true }
            }
        }
    }
}
