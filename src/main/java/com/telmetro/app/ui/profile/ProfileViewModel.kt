/*
 * Holds a single ProfileUiState stream that the screen observes, and each action folds the
 * repository's ApiResult back into it through copy. Saving, photo changes and verification each
 * have their own busy flag, checked and set on the caller's side before the coroutine starts, so a
 * repeat tap while one runs is dropped. The flags are independent, so a save and a photo change
 * can be in flight together. A success replaces the profile with the server's returned copy, and a
 * failure puts the error text in message until clearMessage or another action replaces it.
 */
package com.telmetro.app.ui.profile

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.ImageUpload
import com.telmetro.app.data.ProfileForm
import com.telmetro.app.data.api.ProfileResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Loads and edits the member's own profile and manages their photos. */
class ProfileViewModel(private val repository: AppRepository) : ViewModel() {

    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            when (val result = repository.profile()) {
                is ApiResult.Ok -> _state.update {
                    // Options in the response replace the current ones only when non-null;
                    // otherwise the options already in state are kept.
                    it.copy(
                        loading = false,
                        profile = result.value.profile,
                        options = result.value.options ?: it.options,
                    )
                }

                is ApiResult.Err -> _state.update { it.copy(loading = false, message = result.message) }
            }
        }
    }

    fun save(form: ProfileForm) {
        // The name is trimmed before the length check, so " A " becomes "A" (length 1) and is
        // rejected without any request.
        if (form.name.trim().length < 2) {
            _state.update { it.copy(message = "Enter your name.") }
            return
        }
        // Validation runs before this busy check, so an invalid name still shows its message while
        // a save is running.
        if (_state.value.saving) return
        _state.update { it.copy(saving = true, message = null) }
        viewModelScope.launch {
            when (val result = repository.updateProfile(form)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(saving = false, profile = result.value.profile, message = "Profile saved.")
                }

                is ApiResult.Err -> _state.update { it.copy(saving = false, message = result.message) }
            }
        }
    }

    fun uploadPhoto(resolver: ContentResolver, uri: Uri) {
        photoAction(success = "Photo added. Others will see it once it has been reviewed.") {
            // Preparation runs on the IO dispatcher; a null result becomes an Err, which
            // photoAction reports like a server error and which also clears photoBusy.
            val image = withContext(Dispatchers.IO) { ImageUpload.prepare(resolver, uri) }
                ?: return@photoAction ApiResult.Err("This file is not a photo we can use.")
            repository.uploadPhoto(image)
        }
    }

    /**
     * No success text is given, so on success the message is set to null rather than to a
     * confirmation.
     */
    fun setPrimary(id: Long) = photoAction { repository.primaryPhoto(id) }
    fun delete(id: Long) = photoAction(success = "Photo deleted.") { repository.deletePhoto(id) }

    fun move(id: Long, offset: Int) {
        val photos = _state.value.profile?.photos ?: return
        val current = photos.map { it.id }.toMutableList()
        val index = current.indexOf(id)
        // For photos [5, 7, 9], move(9, -1) gives index 2 and target 1, both valid; moving the
        // first photo up gives target -1 and returns.
        if (index < 0 || index + offset !in current.indices) return
        // The id is removed first, then inserted into the shortened list, so [5, 7, 9] becomes [5,
        // 9, 7]. The full order is sent, and local state changes only when the server replies.
        current.add(index + offset, current.removeAt(index))
        photoAction { repository.reorderPhotos(current) }
    }

    /** Sends a fresh selfie for identity verification. */
    fun requestVerification(resolver: ContentResolver, uri: Uri) {
        if (_state.value.verifying) return
        _state.update { it.copy(verifying = true, message = null) }
        viewModelScope.launch {
            val image = withContext(Dispatchers.IO) { ImageUpload.prepare(resolver, uri) }
            val result = if (image == null) {
                ApiResult.Err("The selfie could not be read. Please try again.")
            } else {
                repository.requestVerification(image)
            }
            // An unreadable selfie and a server failure take the same Err branch, so both clear
            // verifying.
            _state.update {
                when (result) {
                    is ApiResult.Ok -> it.copy(
                        verifying = false,
                        profile = result.value.profile,
                        message = "Selfie sent. We will let you know once it has been reviewed.",
                    )

                    is ApiResult.Err -> it.copy(verifying = false, message = result.message)
                }
            }
        }
    }

    fun showMessage(message: String) {
        _state.update { it.copy(message = message) }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    /**
     * Upload, primary, delete and reorder share this one photoBusy flag, so while any of them runs
     * the others return without a message.
     */
    private fun photoAction(
        success: String? = null,
        block: suspend () -> ApiResult<ProfileResponse>,
    ) {
        if (_state.value.photoBusy) return
        _state.update { it.copy(photoBusy = true, message = null) }
        viewModelScope.launch {
            when (val result = block()) {
                is ApiResult.Ok -> _state.update {
                    it.copy(photoBusy = false, profile = result.value.profile, message = success)
                }

                is ApiResult.Err -> _state.update { it.copy(photoBusy = false, message = result.message) }
            }
        }
    }
}
