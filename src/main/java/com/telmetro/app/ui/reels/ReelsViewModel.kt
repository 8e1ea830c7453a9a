/*
 * Holds the state of the reels screen in one StateFlow of ReelsUiState and changes it only through
 * `_state.update`. Most actions follow the same pattern: set a busy flag or an optimistic value
 * first, then launch a repository call in viewModelScope and fold its ApiResult back into state.
 * Errors never throw; they surface as `message`, which the UI clears with clearMessage. The feed
 * is paged through `nextPage`, and a comments panel is tracked by `commentsFor`.
 */
package com.telmetro.app.ui.reels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.ReelDto
import com.telmetro.app.data.api.ReelSoundDto
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReelsViewModel(private val repository: AppRepository) : ViewModel() {
    private val _state = MutableStateFlow(ReelsUiState())
    val state: StateFlow<ReelsUiState> = _state.asStateFlow()

    // Ads. Loaded with each refresh; each impression is counted once.
    private val countedAds = mutableSetOf<Long>()
    /**
     * `Set.add` returns false for an id already in the set, so repeated sightings of one ad report
     * a single impression until refresh clears the set.
     */
    fun adSeen(id: Long) { if (countedAds.add(id)) viewModelScope.launch { repository.adImpression(id) } }
    fun adTapped(id: Long) { viewModelScope.launch { repository.adClick(id) } }


    fun refresh() {
        viewModelScope.launch {
            // Clearing here lets every ad be counted again after a refresh. If the ad request
            // fails, the safe cast yields null and the previous ads stay in state.
            countedAds.clear()
            (repository.sponsoredAds("reels") as? ApiResult.Ok)?.value?.let { r -> _state.update { it.copy(ads = r.ads) } }
            // The loading flag is set only after the ad request has returned, so the spinner
            // starts after that round trip.
            _state.update { it.copy(loading = true) }
            // A refresh always asks for page 1 and replaces the whole list rather than appending
            // to it.
            when (val result = repository.reels(1)) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, reels = result.value.reels, nextPage = result.value.nextPage) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, message = result.message) }
            }
        }
    }

    fun loadMore() {
        // A null `nextPage` means the last page has been reached, so nothing is requested.
        val page = _state.value.nextPage ?: return
        // The check and the flag update both run on the caller before launching, so a second call
        // made while a page is in flight returns here.
        if (_state.value.loadingMore) return
        _state.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            when (val result = repository.reels(page)) {
                is ApiResult.Ok -> _state.update {
                    // The new page is appended as is; reels already in the list are not filtered
                    // out.
                    it.copy(loadingMore = false, reels = it.reels + result.value.reels, nextPage = result.value.nextPage)
                }
                is ApiResult.Err -> _state.update { it.copy(loadingMore = false, message = result.message) }
            }
        }
    }

    /** Upload a chosen (or just-recorded) file as a reel. The VM deletes the
     *  source file once the upload attempt finishes, whether it succeeded or not. */
    fun upload(file: File, mimeType: String, durationSeconds: Int, soundReelId: Long? = null, caption: String? = null, edits: ReelEdits? = null, duetOfReelId: Long? = null) {
        // The uploading flag is set before the coroutine starts, so the UI sees it immediately.
        _state.update { it.copy(uploading = true) }
        viewModelScope.launch {
            when (val result = repository.uploadReel(file, mimeType, durationSeconds, caption, soundReelId, edits, duetOfReelId)) {
                is ApiResult.Ok -> _state.update {
                    // The uploaded reel is placed at the head of the feed.
                    it.copy(uploading = false, reels = listOf(result.value.reel) + it.reels, message = "Reel uploaded.")
                }
                is ApiResult.Err -> _state.update { it.copy(uploading = false, message = result.message) }
            }
            // This runs after either branch, matching the promise to delete the source file.
            file.delete()
        }
    }

    // Sound recorder for a chosen sound.
    fun openSoundRecorder(sound: ReelSoundDto) {
        _state.update { it.copy(recordingWithSound = sound) }
    }

    fun closeSoundRecorder() {
        _state.update { it.copy(recordingWithSound = null) }
    }

    // Open a Duet camera against a clip being reacted to.
    fun openDuet(reel: ReelDto) {
        _state.update { it.copy(duetingWith = reel) }
    }
    fun closeDuet() { _state.update { it.copy(duetingWith = null) } }

    /**
     * Only the message changes; no other state is reset.
     */
    fun rejectTooLong() {
        _state.update {
            it.copy(
                message = "Reels can be at most 3600 seconds.",
            )
        }
    }

    fun clearMessage() { _state.update { it.copy(message = null) } }

    // Optimistic like — flip the UI immediately; roll back only if the server call fails.
    fun toggleLike(reelId: Long) {
        _state.update { st ->
            st.copy(reels = st.reels.map {
                // `likedByMe` is read before the flip. For example, liked with 10 likes becomes
                // unliked with 9 likes.
                if (it.id == reelId) it.copy(likedByMe = !it.likedByMe, likesCount = it.likesCount + if (it.likedByMe) -1 else 1) else it
            })
        }
        viewModelScope.launch {
            // On success, the server's `liked` and `likesCount` overwrite the optimistic guess.
            when (val result = repository.likeReel(reelId)) {
                is ApiResult.Ok -> _state.update { st ->
                    st.copy(reels = st.reels.map { if (it.id == reelId) it.copy(likedByMe = result.value.liked, likesCount = result.value.likesCount) else it })
                }
                is ApiResult.Err -> _state.update { st ->
                    st.copy(
                        message = result.message,
                        reels = st.reels.map {
                            // The same flip applied to the current values undoes the earlier one.
                            // For example, unliked with 9 becomes liked with 10 again.
                            if (it.id == reelId) it.copy(likedByMe = !it.likedByMe, likesCount = it.likesCount + if (it.likedByMe) -1 else 1) else it
                        },
                    )
                }
            }
        }
    }

    fun openComments(reelId: Long) {
        // Old comments are cleared at once, so another reel's list is never shown while loading.
        _state.update { it.copy(commentsFor = reelId, comments = emptyList(), commentsLoading = true) }
        viewModelScope.launch {
            // Only the Ok branch checks `commentsFor`; an error still clears `commentsLoading` and
            // shows its message.
            when (val result = repository.reelComments(reelId)) {
                // A late answer for a reel whose comments are no longer open is dropped.
                is ApiResult.Ok -> _state.update { if (it.commentsFor != reelId) it else it.copy(comments = result.value.comments, commentsLoading = false) }
                is ApiResult.Err -> _state.update { it.copy(commentsLoading = false, message = result.message) }
            }
        }
    }

    /**
     * Resetting `commentsFor` to null makes any pending load for the closed reel be dropped.
     */
    fun closeComments() { _state.update { it.copy(commentsFor = null, comments = emptyList(), commentInput = "") } }
    fun updateCommentInput(text: String) { _state.update { it.copy(commentInput = text) } }

    fun sendComment() {
        // A comment is sent only while a panel is open and the trimmed input is not empty.
        val reelId = _state.value.commentsFor ?: return
        val body = _state.value.commentInput.trim()
        if (body.isEmpty()) return
        _state.update { it.copy(sendingComment = true) }
        viewModelScope.launch {
            when (val result = repository.commentOnReel(reelId, body)) {
                is ApiResult.Ok -> _state.update {
                    // The input is cleared only on success, so typed text survives a failed send.
                    // The new comment is prepended to the list.
                    it.copy(
                        sendingComment = false,
                        comments = listOf(result.value.comment) + it.comments,
                        commentInput = "",
                        // Keep the feed counter in sync for this reel.
                        reels = it.reels.map { r -> if (r.id == reelId) r.copy(commentsCount = r.commentsCount + 1) else r },
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(sendingComment = false, message = result.message) }
            }
        }
    }
}
