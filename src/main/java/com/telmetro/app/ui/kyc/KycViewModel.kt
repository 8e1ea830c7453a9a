/*
 * Holds the KYC screen state in a single flow and changes it through three server calls: loading
 * the current KYC, submitting the fields with three photos, and confirming that submission with an
 * emailed code. Each call checks its input, may set a busy flag, then either stores the returned
 * KYC with a notice or stores the server's error message. The screen is expected to call
 * clearNotice after it has shown a notice or error.
 */
package com.telmetro.app.ui.kyc

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.ImageUpload
import com.telmetro.app.data.api.KycFields
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives the KYC screens.
 */
class KycViewModel(
    private val repository: AppRepository,
    private val agent: Boolean,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each step changes only the fields it names
     * and keeps the rest.
     */
    private val _state = MutableStateFlow(KycUiState())
    val state: StateFlow<KycUiState> = _state.asStateFlow()

    /** Loads the current KYC from the server. */
    fun refresh() {
        viewModelScope.launch {
            // The agent flag is passed unchanged to the repository, both here and in submit.
            when (val result = repository.kyc(agent)) {
                is ApiResult.Ok -> _state.update { it.copy(kyc = result.value, loading = false) }
                is ApiResult.Err -> _state.update {
                    // On failure the KYC already held is kept; only loading and error change.
                    it.copy(loading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Submits the KYC. The fields and photos are validated on the device
     * first, then the photos are prepared and uploaded with the fields.
     */
    fun submit(
        resolver: ContentResolver,
        fields: KycFields,
        nidFront: String?,
        nidBack: String?,
        selfie: String?,
        /** Called once the server has accepted the submission. */
        onSent: () -> Unit,
    ) {
        // Checks run top to bottom and the first one that fails supplies the message. For example,
        // an NID entered as "1234 5678 90" keeps 10 digits, which is an allowed length.
        val missing = when {
            fields.fullName.isBlank() -> "Enter your name as it is written on your NID."
            fields.nidNumber.filter(Char::isDigit).length !in NID_LENGTHS ->
                "Enter your NID number: 10, 13 or 17 digits."
            fields.dateOfBirth.isBlank() -> "Select your date of birth."
            fields.bkashNumber.isBlank() && fields.nagadNumber.isBlank() ->
                "Enter the bKash or Nagad number you want withdrawals paid to."
            nidFront == null -> "Add a photo of the front of your NID."
            nidBack == null -> "Add a photo of the back of your NID."
            selfie == null -> "Add a selfie."
            else -> null
        }
        // The photo null checks repeat cases already covered by missing, but they let the compiler
        // treat the three strings as non-null inside the coroutine below.
        if (missing != null || nidFront == null || nidBack == null || selfie == null) {
            _state.update { it.copy(notice = null, error = missing) }
            return
        }
        // Validation runs before this guard, so a tap with invalid input still shows its error. A
        // valid second tap during an upload is dropped.
        if (_state.value.submitting) return

        // The flag is set before the coroutine starts, so a tap that arrives before the upload
        // finishes hits the guard above.
        _state.update { it.copy(submitting = true, notice = null, error = null) }
        viewModelScope.launch {
            // Reading and preparing the photos happens off the main thread.
            val files = withContext(Dispatchers.IO) {
                // Each string is parsed as a Uri; prepare returning null marks a photo that could
                // not be read.
                listOf(nidFront, nidBack, selfie).map { ImageUpload.prepare(resolver, Uri.parse(it)) }
            }
            val (front, back, selfiePhoto) = files
            if (front == null || back == null || selfiePhoto == null) {
                _state.update {
                    it.copy(submitting = false, error = "A photo could not be read. Please add it again.")
                }
                return@launch
            }

            // The NID is sent with digits only, so "1234-567-890" goes out as "1234567890".
            when (val result = repository.submitKyc(
                agent,
                fields.copy(nidNumber = fields.nidNumber.filter(Char::isDigit)),
                front,
                back,
                selfiePhoto,
            )) {
                is ApiResult.Ok -> {
                    _state.update {
                        it.copy(
                            submitting = false,
                            kyc = result.value,
                            notice = "We emailed you a code to confirm this KYC.",
                        )
                    }
                    // This runs only on success, after the new KYC and notice are already in the
                    // state.
                    onSent()
                }
                is ApiResult.Err -> _state.update {
                    it.copy(submitting = false, error = result.message)
                }
            }
        }
    }

    /** Confirms the submitted KYC with the emailed code. */
    fun verifyOtp(code: String) {
        // A blank code never reaches the server. Other codes are trimmed before they are sent.
        if (code.isBlank()) {
            _state.update { it.copy(error = "Enter the code.") }
            return
        }
        // This works like the submitting guard, so only one confirmation request is in flight at a
        // time.
        if (_state.value.verifyingOtp) return
        _state.update { it.copy(verifyingOtp = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.verifyKycOtp(code.trim())) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        verifyingOtp = false,
                        kyc = result.value,
                        notice = "KYC confirmed. You will be told once it is checked.",
                    )
                }
                is ApiResult.Err -> _state.update {
                    it.copy(verifyingOtp = false, error = result.message)
                }
            }
        }
    }

    /** Clears the notice and the error once the screen has shown them. */
    fun clearNotice() {
        _state.update { it.copy(notice = null, error = null) }
    }

    private companion object {
        /** NIDs are 10, 13 or 17 digits. */
        val NID_LENGTHS = setOf(10, 13, 17)
    }
}
