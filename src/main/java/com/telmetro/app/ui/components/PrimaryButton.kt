/*
 * A full-width 50dp button in the brand colour that is disabled while loading and shows a small
 * white spinner in place of its text.
 */
package com.telmetro.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Brand

/**
 * The full-width brand button; while [isLoading] it shows a spinner and takes no clicks.
 */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, isLoading: Boolean, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        enabled = !isLoading,
        colors = ButtonDefaults.buttonColors(containerColor = Brand),
        modifier = modifier.fillMaxWidth().height(50.dp)
    ) {
        // The fixed height keeps the button the same size when the spinner replaces the text.
        if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text)
    }
}
