/*
 * Keeps the safety screen's state in one StateFlow and changes it only through copy-based updates
 * inside launched coroutines. refresh loads the blocked list, unblock removes one person once the
 * server call succeeds, and changePassword reports through both the shared message and a callback.
 * A message stays set until clearMessage runs.
 */
package com.telmetro.app.ui.safety

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.BriefPersonDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SafetyViewModel(
    private val repository: AppRepository,
) : ViewModel() {
    /**
     * Starts with loading true and an empty list, so the screen shows loading until the first
     * refresh finishes.
     */
    private val _state = MutableStateFlow(SafetyUiState())
    val state: StateFlow<SafetyUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            // Either outcome ends loading; an error keeps the previous list and only sets the
            // message.
            when (val result = repository.blockedPeople()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, blocked = result.value.people) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, message = result.message) }
            }
        }
    }

    fun unblock(person: BriefPersonDto) {
        viewModelScope.launch {
            when (val result = repository.unblock(person.id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        blocked = it.blocked.filterNot { item -> item.id == person.id },
                        message = "${person.name} is unblocked.",
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun changePassword(current: String, password: String, confirmation: String, onResult: (String?) -> Unit) {
        viewModelScope.launch {
            // On failure the state is left unchanged and only the callback gets the error text; on
            // success onResult(null) means no error.
            when (val result = repository.changePassword(current, password, confirmation)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(message = "Password changed. Your account was signed out on other phones.") }
                    onResult(null)
                }
                is ApiResult.Err -> onResult(result.message)
            }
        }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null) }
    }
}
