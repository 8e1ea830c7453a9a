/*
 * Holds the state of one open chat thread, runs its network actions through the repository and
 * publishes the results as one ChatUiState flow. Opening a thread loads the newest page. After
 * that, poll fetches messages after the highest known id and loadOlder fetches the page before the
 * lowest, and both merge by id into an ascending list. Each send adds a pending entry, stores a
 * retry closure in the outbox under a random client id, then starts delivery. A pending entry
 * leaves the queue once a message of mine echoes that client id. apply, loadOlder and react drop
 * results whose conversation id no longer matches the open thread.
 */
package com.telmetro.app.ui.chat

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.data.api.ThreadResponse
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// Chat with a matched person: backlog, delivery, read state and typing.

class ChatViewModel(private val repository: AppRepository) : ViewModel() {

    internal val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    private var pollJob: Job? = null
    /**
     * Last server clock value from a thread response, sent as since on the next poll; apply keeps
     * the old value when a response carries none, and open clears it.
     */
    private var serverTime: String? = null
    /**
     * Time in ms of the last typing ping, letting onTyping send at most one ping per 3000 ms; open
     * does not reset it.
     */
    private var lastTypingSent = 0L
    /**
     * Highest message id already marked read; open resets it to 0 so the new thread's first load
     * sends a read mark.
     */
    private var lastReadSent = 0L

    /** Sends retained for retry, keyed by client id; cleared when another thread is opened. */
    internal val outbox = mutableMapOf<String, suspend () -> ApiResult<ChatMessageResponse>>()

    /**
     * Reopening the same thread does nothing unless an unmatch closed it. Otherwise the outbox,
     * server clock and read mark are reset before the fresh state is published, so late replies
     * for the old thread fail the id checks.
     */
    fun open(conversationId: Long) {
        if (_state.value.conversationId == conversationId && !_state.value.closed) return
        outbox.clear()
        serverTime = null
        lastReadSent = 0L
        // Cancelling the poll frees the single-flight slot so polling can start again for the new
        // thread.
        pollJob?.cancel()
        _state.value = ChatUiState(conversationId = conversationId)
        viewModelScope.launch {
            // reset = true replaces both the message list and hasMore.
            when (val result = repository.thread(conversationId)) {
                is ApiResult.Ok -> apply(result.value, reset = true)
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    /** Single-flight so poll hits never overlap. */
    fun poll() {
        val id = _state.value.conversationId ?: return
        if (_state.value.loading) return
        // A running poll suppresses a new one; only open cancels the job.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            // Asks only for messages newer than the highest loaded id, or 0 when nothing is
            // loaded; with ids 10, 11 and 14 loaded, afterId is 14.
            val after = _state.value.messages.maxOfOrNull { it.id } ?: 0L
            when (val result = repository.thread(id, afterId = after, since = serverTime)) {
                is ApiResult.Ok -> apply(result.value, reset = false)
                is ApiResult.Err -> Unit // keep the current view; the next poll retries
            }
        }
    }

    /** Pulls the page before the oldest loaded message. */
    fun loadOlder() {
        val id = _state.value.conversationId ?: return
        val s = _state.value
        // With no messages there is no anchor to page from, so nothing is requested.
        val oldest = s.messages.minOfOrNull { it.id } ?: return
        if (!s.hasMore || s.loadingOlder) return
        // loadingOlder is set before the launch so a second call returns at the check above.
        _state.update { it.copy(loadingOlder = true) }
        viewModelScope.launch {
            when (val result = repository.thread(id, beforeId = oldest)) {
                is ApiResult.Ok -> _state.update { state ->
                    if (state.conversationId != id) return@update state
                    // Fetched messages come first, so distinctBy keeps the fresh copy of any
                    // overlap; a page 5..9 merged with loaded 8..12 yields 5..12 once each.
                    val combined = (result.value.messages + state.messages)
                        .distinctBy { it.id }
                        .sortedBy { it.id }
                    state.copy(
                        messages = combined,
                        hasMore = result.value.hasMore,
                        loadingOlder = false,
                    )
                }
                is ApiResult.Err -> _state.update { if (it.conversationId != id) it else it.copy(loadingOlder = false) }
            }
        }
    }

    fun sendText(text: String) {
        // Blank input sends nothing, and the trimmed text is used for both the pending entry and
        // the request.
        val body = text.trim()
        if (body.isEmpty()) return
        // replyTo is read now because enqueue clears it before the send closure runs; each send
        // method does the same.
        val reply = _state.value.replyTo
        // This random id ties together the pending entry, its outbox closure and the
        // clientMessageId the server echoes back.
        val clientId = UUID.randomUUID().toString()
        enqueue(PendingMessage(clientId, "text", text = body)) { convId, id ->
            repository.sendText(convId, id, body, reply?.id)
        }
    }

    fun sendImage(resolver: ContentResolver, uri: Uri) {
        val reply = _state.value.replyTo
        val clientId = UUID.randomUUID().toString()
        enqueue(PendingMessage(clientId, "image", localUri = uri.toString())) { convId, id ->
            val bytes = withContext(Dispatchers.IO) { prepareImage(resolver, uri) }
                ?: return@enqueue ApiResult.Err("This photo could not be sent.")
            repository.sendImage(convId, id, bytes, reply?.id)
        }
    }

    fun sendFile(context: Context, uri: Uri) {
        val reply = _state.value.replyTo
        val resolver = context.contentResolver
        // The display name comes from the provider's OpenableColumns query; an exception, an empty
        // cursor or a null value all fall back to "file".
        val name = runCatching {
            resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull() ?: "file"
        // Unknown types are sent as generic binary.
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        val clientId = UUID.randomUUID().toString()
        enqueue(PendingMessage(clientId, "file", text = name, localUri = uri.toString())) { convId, id ->
            val temp = withContext(Dispatchers.IO) { copyToCache(context, resolver, uri) }
                ?: return@enqueue ApiResult.Err("This file could not be read.")
            // The limit is 20 × 1024 × 1024 = 20,971,520 bytes, and an oversized copy is deleted
            // before the error is returned.
            if (temp.length() > 20L * 1024 * 1024) {
                temp.delete()
                return@enqueue ApiResult.Err("That file is too large (max 20 MB).")
            }
            val result = repository.sendFile(convId, id, temp, name, mime, reply?.id)
            // The cache copy is deleted after the send, whether the send succeeded or failed.
            temp.delete()
            result
        }
    }

    fun sendLocation(latitude: Double, longitude: Double) {
        val reply = _state.value.replyTo
        val clientId = UUID.randomUUID().toString()
        // Five decimals in the US locale keep a dot as the separator; 52.1234567 and 4.5 give
        // "52.12346, 4.50000".
        val label = String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
        enqueue(PendingMessage(clientId, "location", text = label)) { convId, id ->
            repository.sendLocation(convId, id, latitude, longitude, null, reply?.id)
        }
    }

    fun sendVoice(file: File, seconds: Int) {
        val reply = _state.value.replyTo
        val clientId = UUID.randomUUID().toString()
        // The recording's path is shown in the pending entry, and the same file is uploaded when
        // the closure runs.
        enqueue(PendingMessage(clientId, "voice", localUri = file.absolutePath, durationSeconds = seconds)) {
            convId, id -> repository.sendVoice(convId, id, file, seconds, reply?.id)
        }
    }

    fun retry(clientId: String) {
        // Clears the failed flag and error on the matching entry before redelivering; deliver does
        // nothing if the outbox no longer holds the id.
        _state.update { s -> s.copy(pending = s.pending.map { if (it.clientId == clientId) it.copy(failed = false, error = null) else it }) }
        deliver(clientId)
    }

    fun discard(clientId: String) {
        // Removing the closure too means a later retry of this id finds nothing to send.
        outbox.remove(clientId)
        _state.update { s -> s.copy(pending = s.pending.filterNot { it.clientId == clientId }) }
    }

    fun onTyping() {
        val id = _state.value.conversationId ?: return
        val now = System.currentTimeMillis()
        // A keystroke 2,000 ms after the last ping is ignored, while one at 3,000 ms or later
        // sends.
        if (now - lastTypingSent < 3000) return
        lastTypingSent = now
        viewModelScope.launch { repository.typing(id) }
    }

    fun setReply(message: MessageDto?) {
        _state.update { it.copy(replyTo = message) }
    }

    fun react(message: MessageDto, key: String) {
        val id = _state.value.conversationId ?: return
        viewModelScope.launch {
            when (val result = repository.react(message.id, key)) {
                is ApiResult.Ok -> _state.update { state ->
                    if (state.conversationId != id) return@update state
                    // The server's copy of the reacted message replaces the local entry with the
                    // same id.
                    val updated = result.value.message
                    state.copy(messages = state.messages.map { if (it.id == updated.id) updated else it })
                }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun delete(message: MessageDto) {
        viewModelScope.launch {
            when (val result = repository.deleteMessage(message.id)) {
                is ApiResult.Ok -> _state.update { state ->
                    state.copy(messages = state.messages.map {
                        // The message stays in the list as a stub with body and attachment
                        // cleared, the same shape apply gives server-reported deletions.
                        if (it.id == message.id) it.copy(deleted = true, body = null, attachment = null) else it
                    })
                }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun report(reason: String, description: String, message: MessageDto?, alsoBlock: Boolean) {
        val s = _state.value
        val other = s.conversation?.person ?: return
        viewModelScope.launch {
            val messageId = if (message == null) s.conversationId else null
            when (val result = repository.report(other.id, reason, description, messageId, message?.id, alsoBlock)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(notice = "Thank you. Our team will review this report.") }
                    // With alsoBlock, a successful report locks sending just as block does.
                    if (alsoBlock) lockAfterBlock()
                }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun block() {
        val other = _state.value.conversation?.person ?: return
        viewModelScope.launch {
            when (val result = repository.block(other.id)) {
                is ApiResult.Ok -> lockAfterBlock()
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun unmatch() {
        val matchId = _state.value.conversation?.matchId ?: return
        viewModelScope.launch {
            // Setting closed lets a later open of this same conversation id reload it.
            when (val result = repository.unmatch(matchId)) {
                is ApiResult.Ok -> _state.update { it.copy(closed = true) }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun openProfile() {
        val other = _state.value.conversation?.person ?: return
        viewModelScope.launch {
            when (val result = repository.person(other.id)) {
                is ApiResult.Ok -> _state.update { it.copy(profile = result.value) }
                is ApiResult.Err -> _state.update { it.copy(notice = result.message) }
            }
        }
    }

    fun closeProfile() = _state.update { it.copy(profile = null) }

    fun clearNotice() = _state.update { it.copy(notice = null) }

    /** After blocking, sending is disabled in this thread. */
    private fun lockAfterBlock() = _state.update { state ->
        state.copy(
            conversation = state.conversation?.copy(canSend = false, lockedReason = "You blocked this person."),
            notice = "Blocked. They can no longer contact you.",
        )
    }

    private fun enqueue(
        pending: PendingMessage,
        request: suspend (Long, String) -> ApiResult<ChatMessageResponse>,
    ) {
        // Without an open thread the send is dropped before anything is queued. The conversation
        // id captured here is the one the stored closure uses, even on a retry.
        val id = _state.value.conversationId ?: return
        outbox[pending.clientId] = { enqueueRequest(id, pending, request) }
        // The pending entry is added and the reply target cleared in one update.
        _state.update { it.copy(pending = it.pending + pending, replyTo = null) }
        deliver(pending.clientId)
    }

    private fun deliver(clientId: String) {
        val send = outbox[clientId] ?: return
        // The conversation id is read at delivery time, separately from the one captured in
        // enqueue.
        val id = _state.value.conversationId
        viewModelScope.launch { deliverResult(send, id, clientId) }
    }

    private fun apply(thread: ThreadResponse, reset: Boolean) {
        thread.serverTime?.let { serverTime = it }
        _state.update { state ->
            if (state.conversationId == null || state.conversationId != thread.conversation.id) return@update state
            // A reset starts from an empty map, while a poll starts from the current messages, so
            // fetched copies overwrite entries with the same id.
            val base = if (reset) emptyMap() else state.messages.associateBy { it.id }
            // Deleted ids that are not loaded locally are ignored by the loop below.
            val merged = (base + thread.messages.associateBy { it.id }).toMutableMap()
            // Mark the messages the server reports as deleted.
            thread.deletedIds.forEach { deletedId ->
                merged[deletedId]?.let { merged[deletedId] = it.copy(deleted = true, body = null, attachment = null) }
            }
            val messages = merged.values.sortedBy { it.id }
            // Outbox entries confirmed by the server leave the pending queue.
            val echoed = messages.filter { it.isMine }.mapNotNull { it.clientMessageId }.toSet()
            // A pending entry with client id "a" leaves the queue once a message of mine carrying
            // clientMessageId "a" is in the list.
            state.copy(
                loading = false,
                conversation = thread.conversation,
                messages = messages,
                pending = state.pending.filterNot { echoed.contains(it.clientId) },
                otherReadId = thread.otherReadId,
                otherDeliveredId = thread.otherDeliveredId,
                typing = thread.typing,
                // Only a reset replaces hasMore; otherwise load-older owns it.
                hasMore = if (reset) thread.hasMore else state.hasMore,
                error = null,
            )
        }
        // Mark the newest message from the other person as read.
        val currentId = _state.value.conversationId ?: return
        // Computed from the state just published. After id 40 is marked read, a poll whose newest
        // message from the other person is still 40 sends no request.
        val newestTheirs = _state.value.messages.filterNot { it.isMine }.maxOfOrNull { it.id }
        if (newestTheirs != null && newestTheirs > lastReadSent) {
            lastReadSent = newestTheirs
            viewModelScope.launch { repository.markRead(currentId, newestTheirs) }
        }
    }
}
