/*
 * Runs Google sign-in with the given client id and hands the result to AgentViewModel: an ID token
 * goes to googleSignIn, a failure message goes to showError.
 */
package com.telmetro.app.ui.agent

import android.content.Context
import com.telmetro.app.ui.auth.GoogleSignIn

internal class AgentGoogleSignInTask(
    private val context: Context,
    private val clientId: String,
    private val viewModel: AgentViewModel,
) {
    /**
     * Suspends until GoogleSignIn.signIn finishes, so it must be called from a coroutine.
     */
    suspend operator fun invoke() {
        when (val result = GoogleSignIn.signIn(context, clientId)) {
            is GoogleSignIn.Result.Success -> viewModel.googleSignIn(result.idToken)
            is GoogleSignIn.Result.Failed -> viewModel.showError(result.message)
            // A cancelled sign-in shows nothing.
            GoogleSignIn.Result.Cancelled -> Unit
        }
    }
}
