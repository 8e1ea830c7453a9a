package com.telmetro.app.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TransactionsViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(TransactionsUiState())
    val state: StateFlow<TransactionsUiState> = _state.asStateFlow()

    private var moreJob: Job? = null

    fun refresh() {
        // A page still loading from before is dropped, so it can't land after the fresh first page.
        moreJob?.cancel()
        _state.update { it.copy(loading = true, loadingMore = false, error = null) }
        viewModelScope.launch {
            // Page 1 replaces the list outright rather than appending to it.
            when (val result = repository.transactions(page = 1)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        loading = false,
                        items = result.value.transactions,
                        nextPage = result.value.nextPage,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    fun loadMore() {
        // A null nextPage means the last page was reached, so nothing is requested.
        val nextPage = _state.value.nextPage ?: return
        // Skips while a page request or a refresh is in flight, so one page is never appended twice
        // and no page from before a refresh is appended to its fresh first page.
        if (_state.value.loadingMore || _state.value.loading) return
        _state.update { it.copy(loadingMore = true) }
        moreJob = viewModelScope.launch {
            when (val result = repository.transactions(page = nextPage)) {
                is ApiResult.Ok -> _state.update {
                    // distinctBy keeps the first copy of each id, dropping rows repeated when
                    // entries shift between pages.
                    it.copy(
                        loadingMore = false,
                        items = (it.items + result.value.transactions).distinctBy { row -> row.id },
                        nextPage = result.value.nextPage,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(loadingMore = false, error = result.message) }
            }
        }
    }
}
