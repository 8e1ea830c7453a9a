/*
 * Loads the conversation list from the repository and exposes it to the UI as a read-only
 * StateFlow. Nothing is fetched until refresh is called. Each call starts a coroutine in
 * viewModelScope and writes the outcome into the shared state.
 */
package com.telmetro.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConversationsViewModel(
    private val repository: AppRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ConversationsUiState())
    val state: StateFlow<ConversationsUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            // On success any earlier error is cleared. On failure the previous conversations are
            // kept and only the error is set, so rows already loaded stay visible.
            when (val r = repository.conversations()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, conversations = r.value.conversations, error = null) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
    }
}
