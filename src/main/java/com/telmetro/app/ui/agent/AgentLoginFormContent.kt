/*
 * Draws the agent email and password login form. Both fields read and write MutableState passed in
 * by the caller, and the button reads that state when pressed. The view model's state shows a
 * non-null message as a red error line, and signingIn disables the button.
 */
package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Danger as danger

internal class AgentLoginFormContent(
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val viewModel: AgentViewModel,
    private val state: State<AgentUiState>,
) {
    /**
     * As a ColumnScope extension it must be called inside a parent Column, where it adds its own
     * padded Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(20.dp)) {
            OutlinedTextField(email.value, { email.value = it },
                modifier = Modifier.fillMaxWidth(), label = { Text("Email") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
            Spacer(Modifier.height(8.dp))
            // PasswordVisualTransformation masks only the displayed text, so password.value keeps
            // the plain text that goes to signIn.
            OutlinedTextField(password.value, { password.value = it },
                modifier = Modifier.fillMaxWidth(), label = { Text("Password") },
                visualTransformation = PasswordVisualTransformation(), singleLine = true)
            // Skipped entirely when message is null, so no empty line or gap appears.
            state.value.message?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 8.dp)) }
            Spacer(Modifier.height(16.dp))
            // Sends the raw field values with no trimming or empty check here, and a disabled
            // button blocks a second attempt while signingIn is true.
            Button({ viewModel.signIn(email.value, password.value) },
                    enabled = !state.value.signingIn, colors = ButtonDefaults.buttonColors(containerColor = brand),
                    shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(50.dp)) { AgentLoginButtonContent(state)() }
        }
    }
}
