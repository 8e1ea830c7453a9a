package com.telmetro.app.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.LiveEndResponse

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Live-streaming state: calls the API to start or join a stream and, while live,
 * runs two background loops —
 *
 * - **heartbeat**: every 10 s, refreshes the viewer count and notices when the
 *   server has ended the stream; and
 * - **chat polling**: the live comment feed, polled every 2.5 s.
 *
 * The loops are cancelled when the session ends ([endBroadcast] / [leave] / [fail]).
 */
class LiveViewModel(private val repository: AppRepository) : ViewModel() {

    private val _state = MutableStateFlow(LiveUiState())
    val state: StateFlow<LiveUiState> = _state.asStateFlow()

    private var loops: List<Job> = emptyList()

    /** Stops the loops and resets to the initial state. */
    fun reset() {
        stopLoops()
        _state.value = LiveUiState()
    }

    /** Starts a broadcast on the API and stores the stream, WHIP URL and ICE servers. */
    fun startBroadcast(title: String, channelId: Long?) {
        // Ignores a second start while one is still in flight.
        if (_state.value.phase == LivePhase.STARTING) return
        _state.value = LiveUiState(phase = LivePhase.STARTING)
        viewModelScope.launch {
            when (val res = repository.startLive(title, channelId)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        stream = res.value.stream,
                        whipUrl = res.value.whipUrl,
                        iceServers = res.value.iceServers,
                    )
                }
                is ApiResult.Err -> _state.update {
                    it.copy(phase = LivePhase.ERROR, error = res.message)
                }
            }
        }
    }

    /** Called once the publisher is streaming — flips to [LivePhase.LIVE] and starts loops. */
    fun onPublishing() {
        val stream = _state.value.stream ?: return
        _state.update { it.copy(phase = LivePhase.LIVE) }
        startLoops(stream.id)
    }

    /** Joins someone else's live stream by id. */
    fun watch(streamId: Long) {
        _state.value = LiveUiState(phase = LivePhase.STARTING)
        viewModelScope.launch {
            when (val res = repository.watchLive(streamId)) {
                is ApiResult.Ok -> {
                    // A stream that is not live, or that has no WHEP URL to play from, is shown as
                    // ended rather than joined.
                    if (res.value.stream.status == "live" && res.value.whepUrl != null) {
                        _state.update {
                            it.copy(
                                stream = res.value.stream,
                                whepUrl = res.value.whepUrl,
                                iceServers = res.value.iceServers,
                                viewersCount = res.value.stream.viewersCount,
                            )
                        }
                    } else {
                        _state.update {
                            it.copy(phase = LivePhase.ENDED, stream = res.value.stream)
                        }
                    }
                }
                is ApiResult.Err -> _state.update {
                    it.copy(phase = LivePhase.ERROR, error = res.message)
                }
            }
        }
    }

    /** Called once the subscriber is receiving media — flips to [LivePhase.LIVE] and starts loops. */
    fun onWatching() {
        val stream = _state.value.stream ?: return
        _state.update { it.copy(phase = LivePhase.LIVE) }
        startLoops(stream.id)
    }

    /** Reports a failure and makes sure the server ends the stream if it is ours. */
    fun fail(message: String) {
        // The state is read first so the ownership check uses the stream as it was when the
        // failure happened.
        val s = _state.value
        stopLoops()
        s.stream?.takeIf { it.isOwner }?.let { endOnServer(it.id) }
        _state.update { it.copy(phase = LivePhase.ERROR, error = message) }
    }

    /** Streamer ends the stream; stops the loops and stores the end summary. */
    fun endBroadcast() {
        val stream = _state.value.stream ?: return
        stopLoops()
        viewModelScope.launch {
            // A failed end call still moves to ENDED, with a plain "ended" summary in place of the
            // server's.
            val summary = (repository.endLive(stream.id) as? ApiResult.Ok)?.value
                ?: LiveEndResponse("ended")
            _state.update { it.copy(phase = LivePhase.ENDED, endSummary = summary) }
        }
    }

    /** Leaves the session; ends the stream on the server if it is ours and still starting or live. */
    fun leave() {
        val s = _state.value
        stopLoops()
        // Only an owned stream that is still starting or live is ended here. In ENDED or ERROR,
        // endBroadcast or fail has already asked the server to end it.
        s.stream?.takeIf { it.isOwner && (s.phase == LivePhase.LIVE || s.phase == LivePhase.STARTING) }
            ?.let { endOnServer(it.id) }
    }

    /**
     * Publishes the ended stream as a post. `recording_not_ready` is treated as
     * transient and retried after a fixed delay, up to [MAX_POST_ATTEMPTS] attempts.
     */
    fun postLive(caption: String) {
        val stream = _state.value.stream ?: return
        // Ignores a second post while one is still in flight.
        if (_state.value.postState == PostLiveState.POSTING) return
        _state.update { it.copy(postState = PostLiveState.POSTING, postError = null) }
        viewModelScope.launch {
            repeat(MAX_POST_ATTEMPTS) { attempt ->
                when (val res = repository.postLive(stream.id, caption)) {
                    is ApiResult.Ok -> {
                        _state.update { it.copy(postState = PostLiveState.DONE) }
                        return@launch
                    }
                    is ApiResult.Err -> {
                        // Only `recording_not_ready` is retried, and never on the last attempt, so
                        // the eighth failure of any kind ends in ERROR. With 8 attempts and 2.5 s
                        // between them, posting gives up after about 17.5 s of waiting.
                        val transient = res.code == "recording_not_ready" && attempt < MAX_POST_ATTEMPTS - 1
                        if (!transient) {
                            _state.update { it.copy(postState = PostLiveState.ERROR, postError = res.message) }
                            return@launch
                        }
                    }
                }
                delay(POST_RETRY_MS)
            }
        }
    }

    /** Sends a comment and appends the server's copy unless it is already shown. */
    fun sendComment(body: String) {
        val stream = _state.value.stream ?: return
        val text = body.trim()
        if (text.isEmpty()) return
        viewModelScope.launch {
            when (val res = repository.commentOnLive(stream.id, text)) {
                is ApiResult.Ok -> _state.update { s ->
                    val c = res.value.comment
                    // The chat poll may already have added this comment, so the same id is never
                    // shown twice.
                    if (s.comments.any { it.id == c.id }) s
                    else s.copy(comments = (s.comments + c).takeLast(MAX_COMMENTS))
                }
                is ApiResult.Err -> if (res.httpStatus == 410) _state.update { it.copy(phase = LivePhase.ENDED) }
            }
        }
    }

    private fun endOnServer(id: Long) {
        viewModelScope.launch { repository.endLive(id) }
    }

    private fun startLoops(streamId: Long) {
        // Cancels any running loops first, so a repeated onPublishing or onWatching never leaves
        // two pairs of loops polling.
        stopLoops()
        val heartbeat = viewModelScope.launch {
            while (isActive) {
                when (val res = repository.liveHeartbeat(streamId)) {
                    is ApiResult.Ok -> {
                        _state.update { it.copy(viewersCount = res.value.viewersCount) }
                        // The server ended it while we were live.
                        if (res.value.status != "live" && _state.value.phase == LivePhase.LIVE) {
                            _state.update { it.copy(phase = LivePhase.ENDED) }
                            return@launch
                        }
                    }
                    is ApiResult.Err -> Unit
                }
                delay(HEARTBEAT_MS)
            }
        }
        val chat = viewModelScope.launch {
            // The last polled comment's id is the cursor for the next poll, not the last shown one:
            // a comment sent here shows at once, before others' earlier ones are polled. With no
            // comments yet, 0 asks for the feed from the start.
            var afterId = _state.value.comments.lastOrNull()?.id ?: 0L
            while (isActive) {
                when (val res = repository.liveComments(streamId, afterId)) {
                    is ApiResult.Ok -> {
                        val incoming = res.value.comments
                        if (incoming.isNotEmpty()) {
                            afterId = incoming.maxOf { it.id }
                            _state.update { s ->
                                val have = s.comments.map { it.id }.toSet()
                                val fresh = incoming.filter { it.id !in have }
                                // Keeps only the newest MAX_COMMENTS (100) entries. With 95 shown
                                // and 10 fresh, the 5 oldest are dropped.
                                s.copy(comments = (s.comments + fresh).takeLast(MAX_COMMENTS))
                            }
                        }
                    }
                    is ApiResult.Err -> Unit
                }
                delay(CHAT_POLL_MS)
            }
        }
        loops = listOf(heartbeat, chat)
    }

    private fun stopLoops() {
        loops.forEach { it.cancel() }
        loops = emptyList()
    }

    override fun onCleared() = stopLoops()

    private companion object {
        const val HEARTBEAT_MS = 10_000L
        const val CHAT_POLL_MS = 2_500L
        const val MAX_COMMENTS = 100
        const val MAX_POST_ATTEMPTS = 8
        const val POST_RETRY_MS = 2_500L
    }
}
