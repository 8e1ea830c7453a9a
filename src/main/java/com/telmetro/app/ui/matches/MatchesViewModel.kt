package com.telmetro.app.ui.matches

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.SwipeResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the matches screen: pulls the repository's `matches()` and
 * `likesReceived()` endpoints in parallel and exposes them as one immutable
 * [MatchesUiState]. A person's full profile can be opened from here, with
 * like/pass/super-like and unmatch actions.
 */
class MatchesViewModel(private val repository: AppRepository) : ViewModel() {

    private val _state = MutableStateFlow(MatchesUiState())
    val state: StateFlow<MatchesUiState> = _state.asStateFlow()

    /** Reloads matches and received likes; failed parts keep their previous values. */
    fun refresh() {
        viewModelScope.launch {
            // Both requests start before either is awaited, so the wait is the slower of the two
            // calls rather than their sum.
            val matchesResult = async { repository.matches() }
            val likesResult = async { repository.likesReceived() }
            val matches = matchesResult.await()
            val likes = likesResult.await()
            // Only a matches failure sets error, and a matches success clears it; a likes failure
            // keeps the old likes with no error shown.
            _state.update { current ->
                current.copy(
                    loading = false,
                    matches = (matches as? ApiResult.Ok)?.value?.matches ?: current.matches,
                    likesSent = (matches as? ApiResult.Ok)?.value?.likesSent ?: current.likesSent,
                    likesReceived = (likes as? ApiResult.Ok)?.value ?: current.likesReceived,
                    error = (matches as? ApiResult.Err)?.message,
                )
            }
        }
    }

    /** Loads a person's profile into the state. */
    fun openPerson(id: Long) {
        // Clearing person first keeps the previous profile from showing while the new one loads.
        _state.update { it.copy(person = null, personLoading = true) }
        // A load still running for an earlier profile is cancelled, so its late answer can't reopen it.
        personJob?.cancel()
        personJob = viewModelScope.launch {
            when (val result = repository.person(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(person = result.value, personLoading = false)
                }
                is ApiResult.Err -> _state.update {
                    // On failure person stays null and the text goes to message, not error.
                    it.copy(message = result.message, personLoading = false)
                }
            }
        }
    }

    private var personJob: Job? = null

    fun closePerson() {
        personJob?.cancel()
        _state.update { it.copy(person = null, personLoading = false) }
    }

    /**
     * Unmatches a person. Any confirmation is the caller's job — this just acts.
     * Refreshing afterwards removes the pair from [MatchesUiState.matches].
     */
    fun unmatch(matchId: Long, name: String) {
        viewModelScope.launch {
            when (val result = repository.unmatch(matchId)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(message = "You unmatched $name.", person = null) }
                    // refresh launches its own coroutine, so this returns before the reload
                    // finishes.
                    refresh()
                }
                is ApiResult.Err -> _state.update {
                    it.copy(message = result.message)
                }
            }
        }
    }

    fun like(id: Long, superLike: Boolean = false) = respond {
        if (superLike) repository.superLike(id) else repository.like(id)
    }

    fun pass(id: Long) = respond { repository.pass(id) }

    fun clearMessage() = _state.update { it.copy(message = null) }

    /**
     * Shared by like, super-like and pass: on success the open profile is closed and the lists
     * reload.
     */
    private fun respond(request: suspend () -> ApiResult<SwipeResponse>) {
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Ok -> {
                    _state.update {
                        // When there is no match, message becomes null, which also drops any
                        // message not yet cleared.
                        it.copy(
                            message = if (result.value.matched) "It's a match! \uD83D\uDC9E" else null,
                            person = null,
                        )
                    }
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }
}
