/*
 * Keeps the membership screen state in one StateFlow and updates it from repository calls launched
 * in viewModelScope. refresh loads the current membership. subscribe and boost both go through
 * purchase, which marks the state as working, runs the request, and then stores either the
 * returned membership with a success message or the error. clearMessage resets message and
 * needsBalance after the UI has shown them.
 */
package com.telmetro.app.ui.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.PlanDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MembershipViewModel(
    private val repository: AppRepository
) : ViewModel() {

    /**
     * Starts with loading true, so the screen shows loading until the first refresh result
     * arrives. refresh never sets it back to true.
     */
    private val _state = MutableStateFlow(MembershipUiState())
    val state: StateFlow<MembershipUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            when (val result = repository.membership()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, data = result.value) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, message = result.message) }
            }
        }
    }

    fun subscribe(plan: PlanDto) {
        purchase("${plan.name} is on. Enjoy!") { repository.subscribe(plan.code) }
    }

    fun boost() {
        purchase("Your profile is boosted.") { repository.boost() }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null, needsBalance = false) }
    }

    /**
     * done is shown only on success. On an error, needsBalance becomes true only when the error
     * code is "insufficient_balance".
     */
    private fun purchase(
        done: String,
        request: suspend () -> ApiResult<MembershipResponse>
    ) {
        // Only one purchase runs at a time.
        if (_state.value.working) return
        // working is set before launching, so a second call made before this one finishes returns
        // at the guard above. Old messages are cleared here so a stale one isn't shown during the
        // request.
        _state.update { it.copy(working = true, message = null, needsBalance = false) }
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Ok -> _state.update {
                    it.copy(working = false, data = result.value, message = done)
                }
                is ApiResult.Err -> _state.update {
                    it.copy(
                        working = false,
                        message = result.message,
                        needsBalance = result.code == "insufficient_balance"
                    )
                }
            }
        }
    }
}
