package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The agent sign-in button's label: a spinner while the sign-in runs. */
internal class AgentLoginButtonContent(private val state: State<AgentUiState>) {
    @Composable
    operator fun invoke() {
        if (state.value.signingIn) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        else Text("Sign in")
    }
}
