package com.telmetro.app.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The notification inbox: pages of notifications, the unread count, and mark all read. */
class NotificationsViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(NotificationsUiState())
    val state: StateFlow<NotificationsUiState> = _state.asStateFlow()

    fun refresh() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = repository.notifications(1)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(loading = false, items = r.value.notifications, nextPage = r.value.nextPage, unread = r.value.unread)
                }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
    }

    fun loadMore() {
        val page = _state.value.nextPage ?: return
        if (_state.value.loadingMore) return
        _state.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            when (val r = repository.notifications(page)) {
                is ApiResult.Ok -> _state.update {
                    val merged = (it.items + r.value.notifications).distinctBy { n -> n.id }
                    it.copy(loadingMore = false, items = merged, nextPage = r.value.nextPage, unread = r.value.unread)
                }
                is ApiResult.Err -> _state.update { it.copy(loadingMore = false, error = r.message) }
            }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            when (val r = repository.markAllNotificationsRead()) {
                is ApiResult.Ok -> _state.update {
                    it.copy(unread = r.value.unread, items = it.items.map { n -> n.copy(read = true) })
                }
                is ApiResult.Err -> _state.update { it.copy(error = r.message) }
            }
        }
    }
}
