/*
 * Holds the discover deck's UI state in a StateFlow and fills it from the repository. The first
 * call to start does the initial load, and setFilters saves the filters and then reloads from an
 * empty deck. A swipe takes its card off the deck at once and records the id in a set. Load checks
 * that set so swiped people stay out of later pages. If the request fails, the card comes back.
 * When a swipe's answer leaves fewer than three cards, an appending load runs.
 */
package com.telmetro.app.ui.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.DiscoverFilters
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.data.api.SwipeResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DiscoverViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(DiscoverUiState())
    val state: StateFlow<DiscoverUiState> = _state.asStateFlow()

    /**
     * Holds ids that were swiped or are still pending. An id leaves the set only when its request
     * fails, so load keeps dropping these people even if the server sends them again.
     */
    private val swiped = mutableSetOf<Long>()
    private var loadJob: Job? = null
    private var started = false

    fun start() {
        if (started) return
        started = true
        load(replace = true)
    }

    fun load(replace: Boolean = false) {
        // An appending load gives way to one already running. A replacing load cancels the running
        // one, so stale results from the old filters can't land in the new deck.
        if (!replace && loadJob?.isActive == true) return
        loadJob?.cancel()
        if (replace) {
            _state.update { it.copy(loading = true, error = null, people = emptyList()) }
        }
        loadJob = viewModelScope.launch {
            when (val result = repository.discover(state.value.filters)) {
                is ApiResult.Ok -> _state.update {
                    // For example, if the deck holds ids 1 and 2 and the page returns 2, 3 and 4,
                    // with 4 already swiped, only 3 is appended.
                    val existing = it.people.map(PersonDto::id).toSet()
                    it.copy(
                        loading = false,
                        limits = result.value.limits,
                        error = null,
                        people = it.people + result.value.people.filterNot { person -> person.id in swiped || person.id in existing }
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    fun setFilters(filters: DiscoverFilters) {
        _state.update { it.copy(filters = filters) }
        load(replace = true)
    }

    fun pass(person: PersonDto) = swipe(person) { repository.pass(person.id) }
    fun like(person: PersonDto) = swipe(person) { repository.like(person.id) }
    fun superLike(person: PersonDto) = swipe(person) { repository.superLike(person.id) }
    fun dismissMatch() = _state.update { it.copy(matched = null) }
    fun clearMessage() = _state.update { it.copy(message = null) }

    // Removes the card right away and puts it back on top if the request fails.
    private fun swipe(person: PersonDto, request: suspend () -> ApiResult<SwipeResponse>) {
        // A repeat swipe on the same card, such as a double tap, stops here while its id is still
        // in the set.
        if (!swiped.add(person.id)) return
        _state.update { it.copy(people = it.people.filterNot { p -> p.id == person.id }, message = null) }
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        limits = result.value.limits,
                        matched = if (result.value.matched) person else it.matched
                    )
                }
                is ApiResult.Err -> {
                    // Frees the id, so both load and swipe accept this person again.
                    swiped.remove(person.id)
                    _state.update {
                        it.copy(
                            people = listOf(person) + it.people.filterNot { p -> p.id == person.id },
                            message = result.message
                        )
                    }
                }
            }
            // Prefetch once fewer than three cards remain, appending without clearing the deck;
            // after the swipe's answer, so the deck's limits are not older than the swipe's.
            if (_state.value.people.size < 3) load(replace = false)
        }
    }
}
