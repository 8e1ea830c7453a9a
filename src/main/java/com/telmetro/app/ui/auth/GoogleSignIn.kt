/*
 * Builds a request with a single Sign in with Google option tied to the server client ID, suspends
 * on Credential Manager until the user picks an account or the flow ends, and folds every outcome
 * into one Result. Only a custom credential of the Google ID token type is parsed. Exceptions from
 * the request or from parsing become Cancelled or Failed instead of propagating to the caller.
 */
package com.telmetro.app.ui.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Wrapper over Credential Manager's Sign in with Google. Resolves to the Google ID token and the
 * account's display name, or to a cancellation or failure.
 */
object GoogleSignIn {

    /**
     * Callers branch on these three cases. Failed carries a user-facing message, and Success.name
     * is whatever display name the credential holds, possibly null.
     */
    sealed interface Result {
        data class Success(val idToken: String, val name: String?) : Result
        data object Cancelled : Result
        data class Failed(val message: String) : Result
    }

    suspend fun signIn(context: Context, serverClientId: String): Result {
        val googleIdOption = GetSignInWithGoogleOption.Builder(serverClientId).build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            val response = CredentialManager.create(context)
                .getCredential(context, request)
            val credential = response.credential
            // Any other credential shape is reported as Failed, even when the request itself
            // succeeded.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                Result.Success(
                    idToken = googleCredential.idToken,
                    name = googleCredential.displayName,
                )
            } else {
                Result.Failed("Google sign-in failed. Please try again.")
            }
        } catch (e: GetCredentialCancellationException) {
            // The cancellation and no-account cases sit before the broader GetCredentialException
            // catch, which would otherwise absorb them as generic failures.
            Result.Cancelled
        } catch (e: NoCredentialException) {
            Result.Failed("No Google account is available on this phone.")
        } catch (e: GoogleIdTokenParsingException) {
            Result.Failed("Google sign-in failed. Please try again.")
        } catch (e: GetCredentialException) {
            Result.Failed("Google sign-in failed. Please try again.")
        }
    }
}
