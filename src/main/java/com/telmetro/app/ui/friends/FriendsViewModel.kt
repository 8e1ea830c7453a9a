package com.telmetro.app.ui.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.PersonDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the friends screen: friend requests, accepted friends, the people
 * directory and search, the person-profile sheet (with that person's reels),
 * unfriend and block.
 */
class FriendsViewModel(private val repository: AppRepository) : ViewModel() {

    private val _state = MutableStateFlow(FriendsUiState())
    val state: StateFlow<FriendsUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            val friendsResult = async { repository.friends() }
            val directoryResult = async { repository.friendDirectory(page = 1) }
            val friends = friendsResult.await()
            val directory = directoryResult.await()
            // Both lists load concurrently, and a failed call keeps the lists already shown rather
            // than blanking them. The error text comes only from the friends call, so a directory
            // failure shows no error.
            _state.update {
                it.copy(
                    loading = false,
                    friends = (friends as? ApiResult.Ok)?.value?.friends ?: it.friends,
                    incoming = (friends as? ApiResult.Ok)?.value?.incoming ?: it.incoming,
                    outgoing = (friends as? ApiResult.Ok)?.value?.outgoing ?: it.outgoing,
                    directory = (directory as? ApiResult.Ok)?.value?.people ?: it.directory,
                    directoryNextPage = if (directory is ApiResult.Ok) directory.value.nextPage else it.directoryNextPage,
                    error = (friends as? ApiResult.Err)?.message,
                )
            }
        }
    }

    /** Page in more of the people directory. */
    fun loadMoreDirectory() {
        val page = _state.value.directoryNextPage ?: return
        // The flag is set synchronously below, before the coroutine runs, so a second call in the
        // same frame is ignored.
        if (_state.value.directoryLoadingMore) return
        _state.update { it.copy(directoryLoadingMore = true) }
        viewModelScope.launch {
            when (val result = repository.friendDirectory(page)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        directory = it.directory + result.value.people,
                        directoryNextPage = result.value.nextPage,
                        directoryLoadingMore = false,
                    )
                }
                is ApiResult.Err -> _state.update {
                    // The next page is left as it was, so a later call retries the same page.
                    it.copy(directoryLoadingMore = false, message = result.message)
                }
            }
        }
    }

    fun updateSearchQuery(query: String) =
        _state.update { it.copy(searchQuery = query, searchResult = null, searchError = null) }

    fun search() {
        val query = _state.value.searchQuery.trim()
        // A blank or whitespace-only query sends no request and leaves the previous state as it
        // is.
        if (query.isEmpty()) return
        _state.update { it.copy(searchResult = null, searchLoading = true, searchError = null) }
        viewModelScope.launch {
            when (val result = repository.friendSearch(query)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        searchLoading = false,
                        searchResult = result.value.person,
                        searchError = if (result.value.person == null) "No one found with that ID." else null,
                    )
                }
                is ApiResult.Err -> _state.update {
                    it.copy(searchLoading = false, searchError = result.message)
                }
            }
        }
    }

    /**
     * Open the person-profile sheet by id, then load that person's reels.
     * Clears any prior profile so the sheet shows a loading state.
     */
    fun openPerson(id: Long) {
        _state.update { it.copy(person = null, personReels = emptyList(), personLoading = true) }
        // A load still running for an earlier sheet is cancelled, so its late answer can't reopen it.
        personJob?.cancel()
        personJob = viewModelScope.launch {
            when (val result = repository.friendProfile(id)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(personLoading = false, person = result.value.person)
                }
                is ApiResult.Err -> _state.update {
                    it.copy(personLoading = false, message = result.message)
                }
            }
            // Reels load even when the profile call failed, because the id alone is enough.
            loadPersonReels(id)
        }
    }

    /**
     * Open the person-profile sheet for an already known person. Shows them
     * immediately, then loads their reels.
     */
    fun openPerson(person: PersonDto) {
        // This leaves personLoading untouched, since the sheet already has data to show.
        _state.update { it.copy(person = person, personReels = emptyList()) }
        personJob?.cancel()
        personJob = viewModelScope.launch { loadPersonReels(person.id) }
    }

    private var personJob: Job? = null

    private suspend fun loadPersonReels(id: Long) {
        // Any failure leaves the reels list empty without showing a message.
        val result = repository.userReels(id) as? ApiResult.Ok ?: return
        _state.update { it.copy(personReels = result.value.reels) }
    }

    fun closePerson() {
        personJob?.cancel()
        _state.update { it.copy(person = null, personReels = emptyList(), personLoading = false) }
    }

    /** Send a friend request to [id]. */
    fun sendRequest(id: Long) = respond { repository.sendFriendRequest(id) }

    /** Accept an incoming request. */
    fun accept(id: Long) = respond { repository.acceptFriendRequest(id) }

    /** Reject an incoming request. */
    fun reject(id: Long) = respond { repository.rejectFriendRequest(id) }

    /** Cancel an outgoing request. */
    fun cancel(id: Long) = respond { repository.cancelFriendRequest(id) }

    /** Tear down an accepted friendship. */
    fun unfriend(id: Long, name: String) {
        viewModelScope.launch {
            when (val result = repository.unfriend(id)) {
                is ApiResult.Ok -> {
                    // Clearing person closes the sheet before the lists reload.
                    _state.update { it.copy(message = "You and $name are no longer friends.", person = null) }
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun block(id: Long, name: String) {
        viewModelScope.launch {
            when (val result = repository.block(id)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(message = "$name has been blocked.", person = null) }
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }

    /** Open the conversation with [id] and hand back its id. */
    fun message(id: Long, onOpened: (Long) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.messageFriend(id)) {
                is ApiResult.Ok -> onOpened(result.value.conversationId)
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /** Shared handling for friend-request actions: reload the open sheet and refresh the hub, or show the error. */
    private fun respond(request: suspend () -> ApiResult<FriendRequestResponse>) {
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Ok -> {
                    // Reflect the new state in the open sheet, then refresh the lists.
                    _state.value.person?.let { openPerson(it.id) }
                    refresh()
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }
}
