/*
 * Keeps the withdraw screen's state in one StateFlow fed by the repository. refresh loads the
 * withdrawals data. submit validates the amount and method, requests a withdrawal, then reloads on
 * success. Validation and server text share the single message field until clearMessage empties
 * it.
 */
package com.telmetro.app.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WithdrawViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(WithdrawUiState())
    val state: StateFlow<WithdrawUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            when (val result = repository.withdrawals()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, data = result.value) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, message = result.message) }
            }
        }
    }

    fun submit(amount: String, method: String?, onDone: () -> Unit) {
        // Commas are stripped before parsing, so "1,500" becomes 1500.0, and any other non-numeric
        // text gives null.
        val value = amount.replace(",", "").toDoubleOrNull()
        // A missing method is reported first, so with no method and amount "0" the message asks
        // for an account.
        val error = when {
            method == null -> "Choose an account from your KYC."
            value == null || value <= 0 -> "Enter the amount you want to withdraw."
            else -> null
        }
        // value and method are rechecked alongside error so the compiler can smart-cast both to
        // non-null below.
        if (error != null || value == null || method == null) {
            _state.update { it.copy(message = error) }
            return
        }
        if (_state.value.submitting) return
        _state.update { it.copy(submitting = true, message = null) }
        viewModelScope.launch {
            // Only amount and method carry data, and the other four arguments are passed as empty
            // strings.
            when (val result = repository.requestWithdrawal(value, method, "", "", "", "")) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(submitting = false, message = "Withdrawal of ${result.value.withdrawal.amount} requested.") }
                    onDone()
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(submitting = false, message = result.message) }
            }
        }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null) }
    }
}
