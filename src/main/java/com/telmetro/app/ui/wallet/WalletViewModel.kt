/*
 * Holds the wallet screen's state in one StateFlow and changes it only through update calls driven
 * by repository results. refresh loads the wallet. submitManual sends a manual payment and
 * refreshes only on success. testPlayPurchase refreshes after either outcome. Messages for the
 * user sit in notice until clearNotice empties it.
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
import java.util.UUID

class WalletViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(WalletUiState())
    val state: StateFlow<WalletUiState> = _state.asStateFlow()

    /**
     * Sets loading to false on either outcome, and an error keeps the previously loaded wallet
     * instead of clearing it.
     */
    fun refresh() {
        viewModelScope.launch {
            when (val result = repository.wallet()) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, wallet = result.value, error = null) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    fun submitManual(packageId: Long, method: String, senderNumber: String, transactionId: String, onSubmitted: () -> Unit) {
        // Validation runs before the submitting check, so a blank field only sets a notice and
        // sends nothing.
        if (senderNumber.isBlank() || transactionId.isBlank()) {
            _state.update { it.copy(notice = "Enter the number you paid from and the Transaction ID.") }
            return
        }
        // Ignores a second tap while a submission is still in flight, and both result branches
        // clear the flag again.
        if (_state.value.submitting) return
        _state.update { it.copy(submitting = true, notice = null) }
        viewModelScope.launch {
            when (val result = repository.manualPayment(packageId, method, senderNumber, transactionId)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(submitting = false, notice = "Submitted. Your balance will be added once the payment is checked.") }
                    // The success notice is already set when onSubmitted runs, and refresh then
                    // launches its own coroutine.
                    onSubmitted()
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(submitting = false, notice = result.message) }
            }
        }
    }

    fun testPlayPurchase(productId: String) {
        viewModelScope.launch {
            // Test purchase with a generated token instead of a real Play Billing one
            val token = "fake-${UUID.randomUUID()}"
            when (val result = repository.playPurchase(productId, token)) {
                is ApiResult.Ok -> {
                    val added = result.value.purchase.balanceAdded
                    _state.update { it.copy(notice = "$added added to your balance.") }
                }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
            // Runs after both branches, so the balance is reloaded even when the purchase request
            // fails.
            refresh()
        }
    }

    fun clearNotice() {
        _state.update { it.copy(notice = null) }
    }
}
