/*
 * Drives the sign-in screens: password login with an optional code-based second step,
 * registration, Google and fast quick sign-in that may ask for extra profile details, and the
 * forgot/reset password flow. One AuthUiState lives in a StateFlow. Most actions either write a
 * validation error into it, or set loading and launch a repository call in viewModelScope, then
 * fold the ApiResult back into the state. The loading flag is the shared guard: each
 * request-starting action returns early while it is true. pendingLoginId links login to
 * verifyLoginOtp, so the code step only works after a login that asked for it.
 */
package com.telmetro.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.QuickProfile
import com.telmetro.app.data.RegisterForm
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(AuthUiState())
    /**
     * Read-only view of _state. Only this class changes it, always through update so each change
     * copies the previous state.
     */
    val state: StateFlow<AuthUiState> = _state.asStateFlow()
    /**
     * Read from the session on each access, so it reflects a URL saved by saveServerUrl.
     */
    val serverUrl: String get() = repository.session.apiUrl
    /**
     * Failures are ignored, so options stays null. googleClientIdOrExplain treats that as a
     * connection problem and retries this call.
     */
    fun loadOptions() { viewModelScope.launch { val result = repository.authOptions(); if (result is ApiResult.Ok) _state.update { it.copy(options = result.value) } } }

    // Login identifier (email or mobile) kept for the second, code-based login step.
    private var pendingLoginId = ""

    fun login(login: String, password: String) {
        // The blank check runs before the loading guard, so an empty form shows its error even
        // while a request is running.
        if (login.isBlank() || password.isBlank()) { _state.update { it.copy(error = "Enter your mobile number or email and your password.") }; return }
        if (_state.value.loading) return
        // Stored trimmed before the request so verifyLoginOtp can send the same identifier later.
        pendingLoginId = login.trim()
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.login(login, password)) {
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
                is ApiResult.Ok -> _state.update {
                    // When otpRequired is set, the UI switches to code entry and records the
                    // returned email. Otherwise only loading is cleared.
                    if (result.value.otpRequired) it.copy(loading = false, loginOtpRequired = true, loginOtpEmail = result.value.email)
                    else it.copy(loading = false)
                }
            }
        }
    }

    fun verifyLoginOtp(code: String) {
        if (code.isBlank()) { _state.update { it.copy(error = "Enter the code.") }; return }
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Uses the identifier saved by login. After cancelLoginOtp it is empty.
            when (val result = repository.verifyLoginOtp(pendingLoginId, code)) {
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
                is ApiResult.Ok -> _state.update { it.copy(loading = false, loginOtpRequired = false, loginOtpEmail = null) }
            }
        }
    }

    fun cancelLoginOtp() { pendingLoginId = ""; _state.update { it.copy(loginOtpRequired = false, loginOtpEmail = null, error = null) } }

    fun register(form: RegisterForm) {
        // The checks run top to bottom and the first failure wins, so only one message shows at a
        // time.
        val error = when {
            form.name.trim().length < 2 -> "Enter your name."
            form.mobile.isBlank() && form.email.isBlank() -> "Enter a mobile number or an email address."
            form.password.length < 8 -> "Your password needs at least 8 characters."
            form.dateOfBirth.isBlank() -> "Select your date of birth."
            // LocalDate.parse expects an ISO date, and it throws here on any other format.
            // Period.years counts whole years, so a birth date one day short of the 18th birthday
            // gives 17 and is rejected.
            java.time.Period.between(java.time.LocalDate.parse(form.dateOfBirth), java.time.LocalDate.now()).years < 18 -> "You must be at least 18 years old to join."
            form.country.isBlank() -> "Enter your country."
            else -> null
        }
        if (error != null) { _state.update { it.copy(error = error) }; return }
        // No profile lambda is passed, so a profile_required answer shows its message as an error
        // instead of a prompt.
        signInWith { repository.register(form) }
    }
    /**
     * Returns the client id only when options are loaded, Google is enabled and the id is
     * non-blank. Otherwise it sets an error and returns null.
     */
    fun googleClientIdOrExplain(): String? {
        val options = _state.value.options
        if (options == null) { _state.update { it.copy(error = "Connection problem. Please try again.") }; loadOptions(); return null }
        if (!options.google.enabled || options.google.clientId.isNullOrBlank()) {
            _state.update { it.copy(error = "Google sign-in is not set up yet. Please use Fast login or your password.") }
            return null
        }
        return options.google.clientId
    }

    /**
     * The first attempt sends no profile. If the server answers profile_required, the prompt keeps
     * the method, name and token so completeProfile can repeat the call.
     */
    fun googleLogin(idToken: String, name: String?) = signInWith({ ProfilePrompt(QuickMethod.GOOGLE, name.orEmpty(), idToken) }) { repository.googleLogin(idToken, null) }
    fun fastLogin() = signInWith({ ProfilePrompt(QuickMethod.FAST) }) { repository.fastLogin(null) }

    fun completeProfile(profile: QuickProfile) {
        // Does nothing without an open prompt, because the method and token come from it.
        val prompt = _state.value.prompt ?: return
        val error = when {
            profile.name.trim().length < 2 -> "Enter your name."
            profile.gender.isBlank() -> "Choose your gender."
            profile.dateOfBirth.isBlank() -> "Select your date of birth."
            java.time.Period.between(java.time.LocalDate.parse(profile.dateOfBirth), java.time.LocalDate.now()).years < 18 -> "You must be at least 18 years old to join."
            profile.country.isBlank() -> "Enter your country."
            else -> null
        }
        if (error != null) { _state.update { it.copy(error = error) }; return }
        // Reusing the same prompt keeps the form open if the server asks for the profile again.
        signInWith({ prompt }) {
            when (prompt.method) {
                QuickMethod.GOOGLE -> repository.googleLogin(prompt.idToken.orEmpty(), profile)
                QuickMethod.FAST -> repository.fastLogin(profile)
            }
        }
    }

    fun dismissPrompt() { _state.update { it.copy(prompt = null, error = null) } }

    fun showError(message: String) { _state.update { it.copy(error = message) } }
    /**
     * Options are reloaded after the save so they come from the new server.
     */
    fun saveServerUrl(url: String) { viewModelScope.launch { repository.session.saveApiUrl(url); loadOptions() } }
    fun clearError() { _state.update { it.copy(error = null) } }

    // The reset-by-email request.
    fun requestPasswordReset(email: String) {
        if (email.isBlank()) { _state.update { it.copy(error = "Enter your email.") }; return }
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch { when (val result = repository.forgotPassword(email.trim())) {
            is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            is ApiResult.Ok -> _state.update { it.copy(loading = false, forgotPasswordSent = true) }
        } }
    }

    /**
     * Blank input and mismatched passwords are rejected before the loading guard, in that order.
     */
    fun resetPassword(email: String, code: String, password: String, confirmation: String) {
        if (code.isBlank() || password.isBlank()) { _state.update { it.copy(error = "Enter the code and your new password.") }; return }
        if (password != confirmation) { _state.update { it.copy(error = "The two passwords do not match.") }; return }
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch { when (val result = repository.resetPassword(email.trim(), code.trim(), password, confirmation)) {
            is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            is ApiResult.Ok -> _state.update { it.copy(loading = false, forgotPasswordDone = true) }
        } }
    }

    /**
     * Clears both flags so the flow starts again at the email step.
     */
    fun resetForgotPasswordFlow() { _state.update { it.copy(forgotPasswordSent = false, forgotPasswordDone = false, error = null) } }
    /**
     * Shared runner for sign-in calls. Success clears any prompt. An error with code
     * profile_required opens the prompt from onProfileRequired when one is given. Every other
     * error shows its message.
     */
    private fun signInWith(onProfileRequired: (() -> ProfilePrompt)? = null, block: suspend () -> ApiResult<*>) {
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = block()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, prompt = null) }
                is ApiResult.Err -> if (result.code == "profile_required" && onProfileRequired != null) _state.update { it.copy(loading = false, error = null, prompt = onProfileRequired()) } else _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }
}
