/*
 * Fetches host earnings through the repository and publishes them as read-only state. Each refresh
 * call sets loading, then replaces it with either data or an error.
 */
package com.telmetro.app.ui.host

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HostEarningsViewModel(private val repository: AppRepository) : ViewModel() {

    /**
     * The state starts with loading true, but nothing is fetched until refresh runs.
     */
    private val _state = MutableStateFlow(HostEarningsUiState())
    val state: StateFlow<HostEarningsUiState> = _state.asStateFlow()

    fun refresh() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // On failure, data is left as it was, so the last successful result stays beside the
            // error.
            when (val result = repository.hostEarnings()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, data = result.value) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }
}
