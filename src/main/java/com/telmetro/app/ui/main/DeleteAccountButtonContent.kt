/*
 * Labels a delete-account button in the danger color, switching to progress wording while the
 * shared working flag is true.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetro.app.ui.theme.Danger as danger

internal class DeleteAccountButtonContent internal constructor(
    private val working: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
                    // Reading working.value here makes the label recompose whenever the flag's
                    // owner changes it.
                    Text(
                        if (working.value) "Deleting…" else "Delete account",
                        color = danger
                    )
                }
}
