/*
 * Keeps a paged call list in one shared state flow. refresh loads page 1 and replaces the summary,
 * calls and next page. loadMore fetches the stored next page and appends it. Both change state
 * only through update, and loadMore needs a nextPage set by an earlier load.
 */
package com.telmetro.app.ui.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads past calls with paging. */
class CallHistoryViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(CallHistoryUiState())
    val state: StateFlow<CallHistoryUiState> = _state.asStateFlow()

    fun refresh() {
        // Clears the old error before the request, so a failed refresh shows only its own message;
        // the current calls stay visible until the result arrives.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = repository.callHistory(1)) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, summary = r.value.summary, calls = r.value.calls, nextPage = r.value.nextPage) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
    }

    fun loadMore() {
        // A null nextPage means no load has set one yet or the last page was reached, so nothing
        // is fetched.
        val page = _state.value.nextPage ?: return
        // The flag is set before launching, so a second call while a page is in flight returns
        // here instead of fetching the same page twice.
        if (_state.value.loadingMore) return
        _state.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            when (val r = repository.callHistory(page)) {
                is ApiResult.Ok -> _state.update {
                    // Append the new page, dropping calls already in the list.
                    val merged = (it.calls + r.value.calls).distinctBy { c -> c.id }
                    // Example: held ids 1,2,3 plus fetched ids 3,4 give 1,2,3,4, keeping the first
                    // copy of id 3.
                    it.copy(loadingMore = false, calls = merged, nextPage = r.value.nextPage)
                }
                is ApiResult.Err -> _state.update { it.copy(loadingMore = false, error = r.message) }
            }
        }
    }
}
