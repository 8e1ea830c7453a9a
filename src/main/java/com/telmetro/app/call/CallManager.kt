/*
 * Runs one call at a time through the phases in CallUiState and publishes them as `state`.
 * Outgoing calls begin in startCall or startRandomCall. Incoming calls are found by polling
 * `activeCall` every 3 s while in the foreground, or once on request. Once the server returns a
 * call, watchStatus polls its status every 1.5 s and onServerCall reacts: the caller sends the
 * offer, both sides enter the call when it is connected, and a finished status ends it.
 * prepareMedia builds the WebRtcSession and starts signal polling, which exchanges offer, answer,
 * ICE, chat and gift signals. Each per-call job sits in callJobs, and finish cancels them all,
 * resets the per-call fields and shows ENDED for 2.5 s before returning to IDLE.
 */
package com.telmetro.app.call

import android.app.Application
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.BillingDto
import com.telmetro.app.data.api.CallDto
import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.GiftDto
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.SignalDto
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

/**
 * App-wide call orchestrator: owns the call lifecycle (start / ring /
 * connect / hang up), the call state and the WebRTC session. Screens
 * observe [state] and call the action methods.
 */
class CallManager(
    private val app: Application,
    private val repository: AppRepository,
) {
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others. Main.immediate makes
     * the coroutines here resume on the main thread, so the plain mutable fields below are only
     * touched from there.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The `!!` throws at construction if the platform returns no AudioManager.
     */
    private val audioManager: AudioManager = app.getSystemService(AudioManager::class.java)!!

    /**
     * A new call replaces the whole value with a fresh CallUiState. Every other change goes
     * through copy, so fields such as messages and the ended message survive until the next reset.
     */
    private val _state = MutableStateFlow(CallUiState())
    val state: StateFlow<CallUiState> = _state.asStateFlow()
    /**
     * Holds the local video track only while a session exists; finish sets it back to an empty
     * CallMedia.
     */
    internal val _media = MutableStateFlow(CallMedia())
    val media: StateFlow<CallMedia> = _media.asStateFlow()
    /**
     * Created on first access and shared by every call's session; this class never releases it.
     */
    val eglBase: EglBase by lazy { EglBase.create() }

    /** True while the app is in the foreground; drives incoming-call polling. */
    @Volatile
    var inForeground: Boolean = false
        private set

    /**
     * Jobs that belong to the current call, heartbeat included. finish cancels and clears them
     * together, while incomingWatcher stays outside because it follows the foreground rather than
     * a call.
     */
    private val callJobs = mutableListOf<Job>()
    private var incomingWatcher: Job? = null

    /**
     * The heartbeat job is also in callJobs; this reference only stops enterInCall from starting a
     * second loop.
     */
    private var heartbeatJob: Job? = null
    private var session: WebRtcSession? = null
    private var callToken: String? = null
    /**
     * Cursor passed to `signals`. Signals with an id at or below it are ignored, and finish resets
     * it to 0 for the next call.
     */
    private var lastSignalId = 0L
    /**
     * Makes the caller send its offer at most once per call; finish resets it.
     */
    private var offerSent = false
    /**
     * Set once media connection has been reported. It also decides whether a bad offer or answer
     * ends the call.
     */
    internal var connectedReported = false
    /**
     * An answer requested from a notification before the ringing call was seen. onIncoming accepts
     * and clears it when the ids match; otherwise it stays stored.
     */
    private var pendingAnswerId: String? = null

    private var ringback: ToneGenerator? = null
    private var ringtone: Ringtone? = null

    /** Delay before the next heartbeat, following the server's billing schedule. */
    private var nextHeartbeatMs = HEARTBEAT_MS

    /** Check once for a ringing incoming call. */
    fun checkIncomingNow() {
        // The checks repeat after activeCall returns, because another path may have left IDLE
        // while the request was in flight.
        scope.launch {
            if (repository.session.token == null || repository.session.isAgent || _state.value.phase != CallPhase.IDLE) {
                return@launch
            }
            // An error result or a missing call ends the check quietly.
            val call = (repository.activeCall() as? ApiResult.Ok)?.value?.call ?: return@launch
            if (call.role == "receiver" && call.status in RINGING && _state.value.phase == CallPhase.IDLE) {
                onIncoming(call)
            }
        }
    }

    /** Answer a call from its notification, or remember it until the call shows up. */
    fun answerFromNotification(callId: String) {
        // If the notification's call is already ringing on screen, answering is the same as
        // tapping accept.
        val current = _state.value
        if (current.phase == CallPhase.INCOMING && current.call?.id == callId) {
            accept()
            return
        }
        // Otherwise the id is remembered and an immediate check runs, so onIncoming can accept as
        // soon as that call arrives.
        pendingAnswerId = callId
        checkIncomingNow()
    }

    /**
     * Starts or stops polling for incoming calls as the app enters or leaves
     * the foreground. Polling only queries the server while logged in as a
     * non-agent with no active call.
     */
    fun onForeground(foreground: Boolean) {
        // Going to the background cancels the watcher at once. Coming back starts a new one unless
        // one is still running.
        this.inForeground = foreground
        if (!foreground) {
            incomingWatcher?.cancel()
            incomingWatcher = null
            return
        }
        // Repeated true calls do not start a second loop.
        if (incomingWatcher?.isActive == true) return
        incomingWatcher = scope.launch {
            while (isActive) {
                if (repository.session.token != null && !repository.session.isAgent && _state.value.phase == CallPhase.IDLE) {
                    val call = (repository.activeCall() as? ApiResult.Ok)?.value?.call
                    if (call != null && call.role == "receiver" && call.status in RINGING && _state.value.phase == CallPhase.IDLE) {
                        onIncoming(call)
                    }
                }
                // The 3 s wait also applies when the checks were skipped, so the loop never spins.
                delay(3000)
            }
        }
    }

    /** Start an outgoing call to [host]. */
    fun startCall(host: HostDto, type: String) = startCall(host.id, host.name, type)

    /** Start an outgoing call to a user. */
    fun startCall(userId: Long, name: String, type: String) {
        // Starting while any call is active, ringing or ending is ignored.
        if (_state.value.phase != CallPhase.IDLE) return
        val video = type == "video"
        // Video calls start on the speaker and audio calls on the earpiece. Example: type "video"
        // gives video = true and speakerOn = true.
        _state.value = CallUiState(phase = CallPhase.OUTGOING, otherName = name, video = video, speakerOn = video)
        configureAudio(speakerOn = video)
        startRingback()
        // The UI is already OUTGOING and ringing back before the server answers. onCallStarted
        // handles the reply, including a user who hung up meanwhile.
        scope.launch {
            onCallStarted(repository.startCall(userId, type))
        }
    }

    /** Start the anonymous random-call queue as an audio or video call. */
    fun startRandomCall(type: String = "video") {
        if (_state.value.phase != CallPhase.IDLE) return
        val video = type == "video"
        // The placeholder name stays until onCallStarted copies in the matched user's name.
        _state.value = CallUiState(phase = CallPhase.OUTGOING, otherName = "Finding someone…", video = video, speakerOn = video)
        configureAudio(speakerOn = video)
        startRingback()
        scope.launch {
            onCallStarted(repository.randomCall(type))
        }
    }

    /**
     * An error ends the call with the server's message. An Ok reply with no call ends it with the
     * generic text.
     */
    private suspend fun onCallStarted(result: ApiResult<CallResponse>) {
        val call = when (result) {
            is ApiResult.Err -> return finish(result.message)
            is ApiResult.Ok -> result.value.call
        } ?: return finish(UNABLE_TO_CONNECT)
        // Example: hangUp with no call yet calls finish, so the phase is ENDED. The call the
        // server has just created is then cancelled here instead of being left ringing.
        if (_state.value.phase != CallPhase.OUTGOING) {
            // The user backed out while the request was in flight.
            repository.callAction(call.id, "cancel")
            return
        }
        // The token must be set before signals can be read or sent.
        callToken = call.callToken
        _state.update { it.copy(call = call, otherName = call.otherUser.name ?: it.otherName) }
        // Status watching starts before media, so an accept, reject or cancel is seen even while
        // the session is being built.
        watchStatus(call.id)
        launchCallJob {
            // After 60 s the call is ended only if it is still OUTGOING. sendOffer moves it to
            // CONNECTING, which disarms this timeout.
            delay(RING_TIMEOUT_MS)
            if (_state.value.phase == CallPhase.OUTGOING) hangUp()
        }
        // The caller builds its session right away, so it is usually ready when the receiver
        // accepts.
        prepareMedia(call)
    }

    /** Accept the ringing incoming call. */
    fun accept() {
        val current = _state.value
        val call = current.call ?: return
        // Only a ringing incoming call can be accepted.
        if (current.phase != CallPhase.INCOMING) return
        stopRingtone()
        // Moving to CONNECTING before the request makes a second tap fail the phase check above.
        _state.update { it.copy(phase = CallPhase.CONNECTING) }
        configureAudio(speakerOn = current.video)
        scope.launch {
            when (val result = repository.callAction(call.id, "accept")) {
                is ApiResult.Err -> finish(result.message)
                is ApiResult.Ok -> {
                    val updated = result.value.call ?: return@launch finish(UNABLE_TO_CONNECT)
                    // Keeps the earlier token if the accept reply has none.
                    callToken = updated.callToken ?: callToken
                    _state.update { it.copy(call = updated) }
                    prepareMedia(updated)
                }
            }
        }
    }

    /**
     * While the call is INCOMING this sends "reject"; in any later phase it sends "end".
     */
    fun decline() = hangUp()

    fun hangUp() {
        val phase = _state.value.phase
        // Does nothing when no call is in progress.
        if (phase == CallPhase.IDLE || phase == CallPhase.ENDED) return
        val call = _state.value.call
        // The call is null only while an outgoing request is still pending. Finishing locally lets
        // onCallStarted cancel it on the server when the reply lands.
        if (call == null) {
            finish("Call cancelled")
            return
        }
        val action = if (phase == CallPhase.INCOMING) "reject" else "end"
        scope.launch {
            val result = (repository.callAction(call.id, action) as? ApiResult.Ok)?.value?.call
            // The server's final call picks the ended text. If the request failed, the plain "Call
            // ended" is shown.
            finish(if (result != null) endMessage(result) else "Call ended")
        }
    }

    /** Mute flips the actual microphone track, not just a UI flag. */
    fun toggleMute() {
        // The flag flips even without a session; prepareMedia applies it to the microphone once a
        // session exists.
        val muted = !_state.value.muted
        session?.setMicrophoneEnabled(!muted)
        _state.update { it.copy(muted = muted) }
    }

    fun toggleCamera() {
        // As with mute, the state is kept and applied to a session created later.
        val cameraOn = !_state.value.cameraOn
        session?.setCameraEnabled(cameraOn)
        _state.update { it.copy(cameraOn = cameraOn) }
    }

    /**
     * Without a session nothing happens; `?: Unit` keeps the return type Unit.
     */
    fun switchCamera() = session?.switchCamera() ?: Unit

    fun attachVideo(track: VideoTrack, sink: VideoSink) = session?.addSink(track, sink) ?: Unit
    fun detachVideo(track: VideoTrack, sink: VideoSink) = session?.removeSink(track, sink) ?: Unit

    /** Live face filter and makeup for the local video. */
    fun setFilter(filter: VideoFilter) {
        // Stored in state so prepareMedia can apply it to a session built afterwards.
        session?.setFilter(filter)
        _state.update { it.copy(filter = filter) }
    }
    fun setMakeup(makeup: Makeup) {
        session?.setMakeup(makeup)
        _state.update { it.copy(makeup = makeup) }
    }

    /** Face beautification settings, normalized before use. */
    fun setBeauty(beauty: BeautySettings) {
        // The normalized value is both applied and stored, so state matches what the session
        // received.
        val clean = beauty.normalized()
        session?.setBeauty(clean)
        _state.update { it.copy(beauty = clean) }
    }

    fun loadGifts() {
        scope.launch {
            // A failed load leaves the current gift list and balance as they are.
            val ok = repository.gifts() as? ApiResult.Ok ?: return@launch
            // The balance is only replaced when the reply includes one.
            _state.update { it.copy(gifts = ok.value.gifts, balance = ok.value.balance ?: it.balance) }
        }
    }

    fun sendGift(gift: GiftDto) {
        val current = _state.value
        val call = current.call ?: return
        // Gifts can only be sent in a live call, one request at a time.
        if (current.phase != CallPhase.IN_CALL || current.sendingGift) return
        _state.update { it.copy(sendingGift = true) }
        scope.launch {
            // Each send gets a fresh random id as its third argument.
            val banner = when (val result = repository.sendGift(call.id, gift.id, UUID.randomUUID().toString())) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(balance = result.value.balance ?: it.balance) }
                    GiftBanner(giftIcon(gift.icon), "You sent a ${gift.name}")
                }
                is ApiResult.Err -> GiftBanner(null, result.message)
            }
            // The sending flag is cleared on success and on error alike.
            _state.update { it.copy(sendingGift = false) }
            // The banner is shown only if the same call is still current.
            if (isCurrent(call.id)) showBanner(banner)
        }
    }

    /**
     * Send a live message during an active call. Returns immediately (the round
     * trip happens in the background); the message lands in [CallUiState.messages]
     * once the server confirms it, and [onSent] is invoked.
     */
    fun sendText(text: String, onSent: () -> Unit) {
        val current = _state.value
        val call = current.call ?: return
        val trimmed = text.trim()
        // Whitespace-only text, a call that is not live, or a send already in flight all make this
        // return without a request.
        if (trimmed.isEmpty() || current.phase != CallPhase.IN_CALL || current.sendingText) return
        _state.update { it.copy(sendingText = true) }
        scope.launch {
            when (val result = repository.sendCallText(call.id, trimmed)) {
                is ApiResult.Ok -> {
                    // Built from the text the server returns, not the local input.
                    val message = CallTextMessage(result.value.message.id, call.id, result.value.message.text, mine = true)
                    // Keeps only the newest 30 messages. Example: a 31st message drops the oldest.
                    _state.update { it.copy(sendingText = false, messages = (it.messages + message).takeLast(MAX_MESSAGES)) }
                    // Runs only after the server confirmed the message, even if the call has ended
                    // by then.
                    onSent()
                }
                is ApiResult.Err -> {
                    _state.update { it.copy(sendingText = false) }
                    if (isCurrent(call.id)) showBanner(GiftBanner(null, result.message))
                }
            }
        }
    }

    fun toggleSpeaker() {
        val speaker = !_state.value.speakerOn
        // Routes audio first, then records the choice for the UI.
        setSpeaker(speaker)
        _state.update { it.copy(speakerOn = speaker) }
    }

    private fun onIncoming(call: CallDto) {
        val video = call.type == "video"
        // Replaces all earlier state, so a new incoming call starts with no messages or banners.
        _state.value = CallUiState(
            phase = CallPhase.INCOMING,
            call = call,
            otherName = call.otherUser.name ?: "Someone",
            video = video,
            speakerOn = video,
        )
        callToken = call.callToken
        startRingtone()
        // Best-effort: mark the call as ringing on the server.
        scope.launch { repository.callAction(call.id, "ringing") }
        // Status watching lets a caller's cancel stop the ringtone through the finished statuses.
        watchStatus(call.id)
        // Accepts automatically when this is the call answered earlier from a notification.
        if (pendingAnswerId == call.id) {
            pendingAnswerId = null
            accept()
        }
    }

    /** Build the peer connection (with ICE servers from the server) for an active call. */
    private suspend fun prepareMedia(call: CallDto) {
        // Entries with no urls are dropped. Username and credential are set only when present.
        val servers = when (val ice = repository.iceServers()) {
            is ApiResult.Ok -> ice.value.iceServers
                .filter { it.urls.isNotEmpty() }
                .map { server ->
                    PeerConnection.IceServer.builder(server.urls).apply {
                        server.username?.let { setUsername(it) }
                        server.credential?.let { setPassword(it) }
                    }.createIceServer()
                }
            is ApiResult.Err -> emptyList()
        }
        // Used when the list is empty or the request failed.
        val resolved = servers.ifEmpty {
            listOf(PeerConnection.IceServer.builder(FALLBACK_STUN).createIceServer())
        }
        // The call may have ended while the servers were being fetched; no session is built then.
        if (!isCurrent(call.id)) return
        val created = try {
            WebRtcSession(
                context = app,
                egl = eglBase,
                iceServers = resolved,
                video = call.type == "video",
                // Forwards WebRTC events into signalling and the call state.
                listener = MediaSessionListener(this),
            )
        } catch (_: Exception) {
            // A session that cannot be created is reported to the server as a failed call.
            return failCall()
        }
        // If the call is no longer current, the new session is closed instead of kept.
        if (!isCurrent(call.id)) {
            created.close()
            return
        }
        // Apply mute, camera and video effects chosen before the session existed. Until now the
        // toggles only changed state.
        created.setMicrophoneEnabled(!_state.value.muted)
        if (!_state.value.cameraOn) created.setCameraEnabled(false)
        created.setFilter(_state.value.filter)
        created.setMakeup(_state.value.makeup)
        created.setBeauty(_state.value.beauty)
        // The session is stored before signal polling starts, so handleSignal can use it.
        session = created
        _media.value = CallMedia(local = created.localVideoTrack)
        startSignalPolling(call.id)
    }

    /** Follow server-side status changes (drives the caller's offer). */
    private fun watchStatus(callId: String) {
        launchCallJob {
            while (isActive) {
                // The wait comes first, and an error result skips to the next wait.
                delay(1_500)
                val call = (repository.call(callId) as? ApiResult.Ok)?.value?.call ?: continue
                onServerCall(call)
            }
        }
    }

    private suspend fun onServerCall(call: CallDto) {
        val phase = _state.value.phase
        // Replies for a finished or different call are ignored.
        if (phase == CallPhase.IDLE || phase == CallPhase.ENDED) return
        if (_state.value.call?.id != call.id) return
        // Keeps the token when a reply omits it.
        call.callToken?.let { callToken = it }
        _state.update { it.copy(call = call) }
        when (call.status) {
            "accepted", "connecting" -> {
                // Only the caller sends an offer; the receiver waits for it through signals. If
                // the session is not ready yet, the next status poll 1.5 s later retries.
                if (call.role == "caller" && !offerSent) sendOffer()
            }
            "connected" -> if (phase != CallPhase.IN_CALL) enterInCall(call)
            in FINISHED -> finish(endMessage(call))
        }
    }

    /** Caller side: the receiver accepted, so send the SDP offer. */
    private suspend fun sendOffer() {
        // Returns before setting offerSent when no session exists, which lets the next status poll
        // try again.
        val session = session ?: return
        offerSent = true
        stopRingback()
        // Leaving OUTGOING here disarms the ring timeout.
        _state.update { it.copy(phase = CallPhase.CONNECTING) }
        // An engine failure while creating the offer fails the call.
        val offer = runCatching { session.createOffer() }.getOrNull() ?: return failCall()
        sendSignal("offer", buildJsonObject { put("sdp", offer) })
    }

    private fun startSignalPolling(callId: String) {
        launchCallJob {
            while (isActive) {
                // The token is read on each pass, so one refreshed by a status reply is used next
                // time; while it is null nothing is fetched.
                val token = callToken
                if (token != null) {
                    // A failed request counts as no new signals.
                    val signals = (repository.signals(callId, token, lastSignalId) as? ApiResult.Ok)?.value?.signals
                        ?: emptyList()
                    for (signal in signals) handleSignal(signal)
                }
                // Poll quickly while connecting, more slowly once in the call.
                delay(if (_state.value.phase == CallPhase.IN_CALL) 2_000L else 500L)
            }
        }
    }

    private suspend fun handleSignal(signal: SignalDto) {
        // The cursor moves before handling, so a signal that fails is not fetched again.
        if (signal.id <= lastSignalId) return
        lastSignalId = signal.id
        if (signal.type == "text") {
            // A chat message during the call — surface it in the chat thread.
            val text = signal.payload.str("text") ?: return
            val callId = _state.value.call?.id ?: return
            val message = CallTextMessage(id = signal.id, callId = callId, text = text, mine = false)
            _state.update { it.copy(messages = (it.messages + message).takeLast(MAX_MESSAGES)) }
            return
        }
        if (signal.type == "gift") {
            val from = signal.payload.str("from") ?: "They"
            val name = signal.payload.str("name")
            val icon = giftIcon(signal.payload.str("icon"))
            // Example: no from, name "rose", earned "5" gives "They sent you a rose · you earned
            // 5".
            val earned = signal.payload.str("earned")?.let { " · you earned $it" } ?: ""
            showBanner(GiftBanner(icon, "$from sent you ${name?.let { "a $it" } ?: "a gift"}$earned"))
            return
        }
        // Offer, answer, ICE and bye signals need a session; without one they are ignored.
        val session = session ?: return
        // A malformed remote SDP or ICE candidate throws from the engine;
        // treat it as a failed session if it happened while still connecting.
        runCatching {
            when (signal.type) {
                "offer" -> {
                    // This return leaves handleSignal entirely, not just the lambda.
                    val sdp = signal.payload.str("sdp") ?: return
                    // Receiver side: answers the caller's offer and sends the answer back.
                    val answer = session.acceptOffer(sdp.withLineEnding())
                    sendSignal("answer", buildJsonObject { put("sdp", answer) })
                }
                "answer" -> signal.payload.str("sdp")?.let { session.applyAnswer(it.withLineEnding()) }
                "ice" -> {
                    val candidate = signal.payload.str("candidate") ?: return
                    // A missing sdpMLineIndex becomes 0.
                    session.addRemoteIce(
                        IceCandidate(signal.payload.str("sdpMid"), signal.payload.int("sdpMLineIndex") ?: 0, candidate),
                    )
                }
                "bye" -> hangUp()
            }
        }.onFailure {
            // Only failures on an offer or answer before media connected end the call. A bad ICE
            // candidate or a later renegotiation failure is ignored.
            if (signal.type in SESSION_DESCRIPTIONS && !connectedReported) failCall()
        }
    }

    /** Makes sure the SDP ends with a "\r\n" line ending. */
    private fun String.withLineEnding(): String =
        if (endsWith("\r\n")) this else trimEnd() + "\r\n"

    /**
     * Sends nothing when there is no call or token, and ignores the result.
     */
    internal suspend fun sendSignal(type: String, payload: JsonObject) {
        val call = _state.value.call ?: return
        val token = callToken ?: return
        repository.sendSignal(call.id, token, type, payload)
    }

    /** Media connected: report it to the server, then enter the call or end it. */
    internal suspend fun onMediaConnected() {
        // The flag is set before the request, so a second connected event does not report twice.
        if (connectedReported) return
        val call = _state.value.call ?: return
        connectedReported = true
        when (val result = repository.callAction(call.id, "connected")) {
            is ApiResult.Ok -> result.value.call?.let {
                // The server may refuse the connection, and then its status picks the ended
                // message. An Ok reply with no call changes nothing.
                if (it.status == "connected") enterInCall(it) else finish(endMessage(it))
            }
            is ApiResult.Err -> finish(result.message)
        }
    }

    private fun enterInCall(call: CallDto) {
        // A late reply cannot bring a finished call back into IN_CALL.
        if (_state.value.phase == CallPhase.IDLE || _state.value.phase == CallPhase.ENDED) return
        stopRingback()
        stopRingtone()
        // The start time is set only once, back-dated by the server's duration. Example:
        // durationSeconds 42 gives now minus 42,000 ms, so the timer matches on both sides.
        _state.update {
            it.copy(
                phase = CallPhase.IN_CALL,
                call = call,
                connectedAtMillis = it.connectedAtMillis
                    ?: (System.currentTimeMillis() - call.durationSeconds * 1000L),
            )
        }
        call.billing?.let { applyBilling(it) }
        // A status poll and the connected report can both call this; only one heartbeat loop runs.
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = launchCallJob {
            while (isActive) {
                // The delay is read on each pass, so applyBilling changes take effect on the next
                // beat.
                delay(nextHeartbeatMs)
                // The loop stops if the call has gone from state.
                val callId = _state.value.call?.id ?: break
                when (val result = repository.callAction(callId, "heartbeat")) {
                    is ApiResult.Ok -> result.value.call?.let { updated ->
                        _state.update { it.copy(call = updated) }
                        updated.billing?.let { billing -> applyBilling(billing) }
                        // A heartbeat reply with any status other than connected ends the call
                        // locally.
                        if (updated.status != "connected") finish(endMessage(updated))
                    }
                    // A failed heartbeat is ignored; the next one retries.
                    is ApiResult.Err -> {}
                }
            }
        }
    }

    private fun showBanner(banner: GiftBanner) {
        _state.update { it.copy(giftBanner = banner) }
        scope.launch {
            delay(GIFT_BANNER_MS)
            // Clears only the banner it showed. A newer banner keeps its full 3.5 s.
            _state.update { if (it.giftBanner?.id == banner.id) it.copy(giftBanner = null) else it }
        }
    }

    private fun applyBilling(billing: BillingDto) {
        // Billing fields come straight from the server.
        _state.update { it.copy(lowBalance = billing.lowBalance, graceSecondsLeft = billing.graceSecondsLeft) }
        // The next beat is placed half a second after the next charge and clamped to 1–15 s.
        // Example: 9 s gives 9,500 ms, 0 gives 1,000 ms, 30 gives 15,000 ms, and null gives 15,000
        // ms.
        nextHeartbeatMs = billing.secondsUntilNextCharge
            ?.let { (it * 1000L + 500L).coerceIn(1_000L, HEARTBEAT_MS) }
            ?: HEARTBEAT_MS
    }

    /** Report the failure to the server and end the call. */
    internal suspend fun failCall() {
        // The failed report is best effort; finish runs whatever its result.
        _state.value.call?.let { repository.callAction(it.id, "failed") }
        finish(UNABLE_TO_CONNECT)
    }

    /** Tear everything down and show the ended state briefly. */
    private fun finish(message: String) {
        val phase = _state.value.phase
        // Repeated calls, for example from a heartbeat and a status poll, tear down only once.
        if (phase == CallPhase.IDLE || phase == CallPhase.ENDED) return
        // May cancel the job that is running this very method. finish does not suspend, so the
        // rest of it still runs.
        callJobs.forEach { it.cancel() }
        callJobs.clear()
        heartbeatJob = null
        stopRingtone()
        stopRingback()
        _media.value = CallMedia()
        // The session is closed after media state is cleared.
        session?.close()
        session = null
        restoreAudio()
        callToken = null
        lastSignalId = 0
        offerSent = false
        connectedReported = false
        nextHeartbeatMs = HEARTBEAT_MS
        // The call, messages and name stay so the ENDED screen can show them; only billing
        // warnings are cleared.
        _state.update { it.copy(phase = CallPhase.ENDED, message = message, lowBalance = false, graceSecondsLeft = null) }
        scope.launch {
            // Resets to IDLE only if no new call has started during the 2.5 s.
            delay(2_500)
            if (_state.value.phase == CallPhase.ENDED) _state.value = CallUiState()
        }
    }

    private fun endMessage(call: CallDto): String {
        return when {
            // Checked first, so a balance end takes priority over any status.
            call.endReason == "insufficient_balance" -> "Call ended: insufficient balance."
            // The caller sees who declined; the receiver sees a generic text.
            call.status == "rejected" -> {
                if (call.role == "caller") "${call.otherUser.name ?: "They"} declined the call" else "Call declined"
            }
            call.status == "missed" -> if (call.role == "caller") "No answer" else "Missed call"
            call.status == "cancelled" -> "Call cancelled"
            call.status == "failed" -> UNABLE_TO_CONNECT
            call.status == "disconnected" -> "Call disconnected"
            else -> buildString {
                append("Call ended · ").append(formatDuration(call.durationSeconds))
                call.charged?.let { append(" · ").append(it.formatted) }
                call.earned?.let { append(" · you earned ").append(it.formatted) }
            }
        }
    }

    private fun isCurrent(callId: String): Boolean {
        val current = _state.value
        // A call is current only if its id matches and it is not idle or ended.
        return current.phase != CallPhase.IDLE && current.phase != CallPhase.ENDED && current.call?.id == callId
    }

    /** Track a job owned by the active call so it is cancelled when the call ends. */
    private fun launchCallJob(block: suspend CoroutineScope.() -> Unit): Job {
        // Launched in the shared scope and recorded, so finish can cancel it.
        val job = scope.launch(block = block)
        callJobs += job
        return job
    }

    // -- audio plumbing ----------------------------------------------------

    private fun configureAudio(speakerOn: Boolean) {
        // Puts the device in communication mode before choosing speaker or earpiece.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        setSpeaker(speakerOn)
    }

    private fun setSpeaker(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    private fun restoreAudio() {
        // Called from finish so audio routing goes back to normal after each call.
        setSpeaker(false)
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    private fun startRingtone() {
        // Stops any earlier ringtone first, so only one plays.
        stopRingtone()
        // If lookup fails the ringtone stays null and the call rings silently.
        ringtone = runCatching {
            RingtoneManager.getRingtone(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        }.getOrNull()
        runCatching {
            // Looping is only set on Android P and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone?.isLooping = true
            ringtone?.play()
        }
    }

    private fun stopRingtone() {
        // Errors from a stopped or broken ringtone are ignored.
        runCatching { ringtone?.stop() }
        ringtone = null
    }

    private fun startRingback() {
        stopRingback()
        // Volume 60 on the voice-call stream; if the generator cannot be created there is no
        // ringback.
        ringback = runCatching { ToneGenerator(AudioManager.STREAM_VOICE_CALL, 60) }.getOrNull()
        runCatching { ringback?.startTone(ToneGenerator.TONE_SUP_RINGTONE) }
    }

    private fun stopRingback() {
        // The generator is stopped and released, and a failure on either step is ignored.
        runCatching { ringback?.stopTone(); ringback?.release() }
        ringback = null
    }

    /**
     * A missing key, JSON null or non-primitive value gives null.
     */
    private fun JsonObject.str(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
    /**
     * A non-integer value also gives null.
     */
    private fun JsonObject.int(key: String): Int? = (get(key) as? JsonPrimitive)?.intOrNull

    companion object {
        /**
         * How long an outgoing call may ring before it is ended.
         */
        private const val RING_TIMEOUT_MS = 60_000L
        /**
         * Default heartbeat interval, and the upper bound for billing-based delays.
         */
        private const val HEARTBEAT_MS = 15_000L
        private const val GIFT_BANNER_MS = 3_500L
        private const val MAX_MESSAGES = 30
        /**
         * The only ICE server used when the server supplies none.
         */
        private const val FALLBACK_STUN = "stun:stun.l.google.com:19302"
        private const val UNABLE_TO_CONNECT = "Unable to connect the call."

        /**
         * Statuses that count as a ringing call for both polling paths.
         */
        internal val RINGING = setOf("calling", "ringing")
        /**
         * Statuses that make onServerCall end the call.
         */
        private val FINISHED = setOf("ended", "rejected", "missed", "cancelled", "failed", "disconnected")

        /** Falls back to a gift emoji when the icon is missing, blank or contains a placeholder. */
        fun giftIcon(icon: String?): String =
            if (icon.isNullOrBlank() || '?' in icon) "🎁" else icon

        /**
         * Signal types whose failures can end the call in handleSignal.
         */
        private val SESSION_DESCRIPTIONS = setOf("offer", "answer")

        /** m:ss / h:mm:ss from whole seconds. */
        fun formatDuration(seconds: Int): String {
            // Example: 3725 gives 1:02:05, 65 gives 1:05, and a negative value gives 0:00.
            val s = seconds.coerceAtLeast(0)
            return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, (s % 3600) / 60, s % 60)
            else "%d:%02d".format(s / 60, s % 60)
        }

        /** "60 sec" → "minute"; otherwise "N sec" / "N min". */
        fun intervalLabel(seconds: Int): String = when {
            // Example: 60 gives "minute", 120 gives "2 min", 90 gives "90 sec", and 0 gives "0
            // sec".
            seconds == 60 -> "minute"
            seconds % 60 == 0 && seconds > 0 -> "${seconds / 60} min"
            else -> "$seconds sec"
        }
    }
}
