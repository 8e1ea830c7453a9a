/*
 * Builds one WebRTC peer connection for a live room. A broadcaster session sends camera and
 * microphone, and any other session receives audio and video. Construction initializes the native
 * library once per process, then builds the audio module and factory, and for the broadcaster
 * opens a camera and creates the local tracks. connect adds transceivers and creates the offer,
 * then waits for ICE gathering so the candidates are in the SDP, passes that SDP to a
 * caller-supplied exchange and applies the returned answer. close detaches the tracked renderers
 * under a lock and queues native disposal on one shared thread, while the companion does the HTTP
 * POST of the offer and the DELETE of a publisher session.
 */
package com.telmetro.app.ui.live

import android.content.Context
import android.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * One live-room WebRTC session.
 *
 * The broadcaster sends its camera and microphone; every other side only receives.
 */
class LiveSession(
    context: Context,
    private val broadcaster: Boolean,
) {
    /**
     * Only the application context is kept, so the session does not hold on to the context it was
     * given, such as an Activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Public so that renderers can share this EGL context with the capture surface helper; it is
     * released last in close.
     */
    val egl: EglBase = EglBase.create()

    /**
     * Hardware echo cancelling and noise suppression are requested here; the module goes into the
     * factory and is released after it.
     */
    private val audioModule: JavaAudioDeviceModule = JavaAudioDeviceModule.builder(appContext)
        .setUseHardwareAcousticEchoCanceler(true)
        .setUseHardwareNoiseSuppressor(true)
        .createAudioDeviceModule()

    // The native library has to be initialized before the first factory is built.
    init {
        // Property initializers and init blocks run top to bottom, so this block must stay between
        // the audio module and the factory declaration below.
        initialize(appContext)
    }

    /**
     * Only software codec factories are supplied, so encoding and decoding do not use hardware
     * codecs.
     */
    private val factory: PeerConnectionFactory = PeerConnectionFactory.builder()
        .setAudioDeviceModule(audioModule)
        .setVideoEncoderFactory(SoftwareVideoEncoderFactory())
        .setVideoDecoderFactory(SoftwareVideoDecoderFactory())
        .createPeerConnectionFactory()

    /**
     * Stays null until connect creates the connection, so close skips disposing it when connect
     * never ran.
     */
    private var peer: PeerConnection? = null
    private var capturer: CameraVideoCapturer? = null
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var videoSource: org.webrtc.VideoSource? = null
    private var audioSource: org.webrtc.AudioSource? = null
    private var audioTrack: org.webrtc.AudioTrack? = null

    // Attached renderers; also serves as the lock guarding [closed].
    private val sinks = mutableListOf<Pair<VideoTrack, VideoSink>>()
    /**
     * Read and written under the sinks lock; once true, addSink and removeSink return without
     * doing anything.
     */
    private var closed = false

    /**
     * Set only for a broadcaster whose camera started; it stays null for viewers and when no
     * camera device exists.
     */
    var localVideoTrack: VideoTrack? = null
        private set

    /** Callbacks for the connection state and the remote video track. */
    interface Listener {
        fun onRemoteVideo(track: VideoTrack)
        fun onConnected()
        fun onFailed()
    }

    /**
     * close sets this to null, so observer callbacks that arrive during teardown reach no one.
     */
    var listener: Listener? = null

    // Listener calls from the observer are wrapped so that a throwing listener is
    // logged instead of escaping into WebRTC.
    private inline fun guarded(block: () -> Unit) {
        runCatching(block).onFailure { Log.e(TAG, "WebRTC callback failed", it) }
    }

    private val observer = object : PeerConnection.Observer {
        // Only video receiver tracks are forwarded; audio tracks are not passed to the listener.
        override fun onTrack(transceiver: RtpTransceiver?) = guarded {
            (transceiver?.receiver?.track() as? VideoTrack)?.let { track ->
                listener?.onRemoteVideo(track)
            }
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) = guarded {
            // Only CONNECTED and FAILED reach the listener; other states, such as DISCONNECTED or
            // CLOSED, are dropped.
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> listener?.onConnected()
                PeerConnection.PeerConnectionState.FAILED -> listener?.onFailed()
                else -> Unit
            }
        }

        // Completes the deferred that connect awaits; a later COMPLETE calls complete on an
        // already finished deferred, which has no effect.
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
            if (state == PeerConnection.IceGatheringState.COMPLETE) {
                gathered.complete(Unit)
            }
        }

        override fun onSignalingChange(state: PeerConnection.SignalingState?) = Unit
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) = Unit
        override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
        // GATHER_ONCE: candidates arrive bundled with the SDP, nothing trickles.
        override fun onIceCandidate(candidate: IceCandidate?) = Unit
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
        override fun onAddStream(stream: MediaStream?) = Unit
        override fun onRemoveStream(stream: MediaStream?) = Unit
        override fun onDataChannel(channel: DataChannel?) = Unit
        override fun onRenegotiationNeeded() = Unit
    }

    /**
     * Runs at construction, so a broadcaster's microphone source and camera capture start before
     * connect is called.
     */
    init {
        if (broadcaster) {
            audioSource = factory.createAudioSource(MediaConstraints())
            audioTrack = factory.createAudioTrack("live-audio", audioSource)
            startCamera()
        }
    }

    /** Run the whole offer/answer dance. [exchange] sends the offer SDP and returns the answer SDP. */
    suspend fun connect(
        iceServers: List<PeerConnection.IceServer>,
        exchange: suspend (offerSdp: String) -> String,
    ) {
        // Unified Plan is what the transceiver calls below use, and GATHER_ONCE lets gathering
        // reach COMPLETE so connect can stop waiting.
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
        }
        // A null result from the factory becomes an exception that ends connect before any
        // transceiver is added.
        val pc = factory.createPeerConnection(rtcConfig, observer)
            ?: throw IllegalArgumentException("Could not create a peer connection")
        peer = pc

        if (broadcaster) {
            // The same init, with stream id "live", is used for audio and video, so both send-only
            // tracks belong to one stream.
            val init = RtpTransceiver.RtpTransceiverInit(
                RtpTransceiver.RtpTransceiverDirection.SEND_ONLY,
                listOf("live"),
            )
            audioTrack?.let { pc.addTransceiver(it, init) }
            // If no camera was found, only audio is sent and video stays null, so the bitrate step
            // below does nothing.
            val video = localVideoTrack?.let { pc.addTransceiver(it, init) }?.sender
            // Ceiling for the outgoing video bitrate.
            runCatching {
                // A failure to read or write the parameters is ignored, and the session continues
                // without the ceiling.
                video?.parameters?.let { params ->
                    params.encodings.forEach { it.maxBitrateBps = MAX_VIDEO_BITRATE }
                    video.parameters = params
                }
            }
        } else {
            // Receive-only audio and video transceivers make the offer ask for both media, which
            // later arrive through onTrack.
            val recvOnly = RtpTransceiver.RtpTransceiverInit(
                RtpTransceiver.RtpTransceiverDirection.RECV_ONLY,
            )
            pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, recvOnly)
            pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, recvOnly)
        }

        // Setting this offer as the local description is what starts ICE gathering.
        val offer = createDescription { pc.createOffer(it, MediaConstraints()) }
        setDescription(pc, local = true, offer)

        // Wait for ICE to finish so candidates are inside the SDP. Timeout is a safety
        // net, not an expectation.
        withTimeoutOrNull(GATHER_TIMEOUT_MS) { gathered.await() }

        // After a gathering timeout, the local description holds whatever candidates were found so
        // far; the original offer is only a fallback when it is null.
        val sdp = pc.localDescription?.description ?: offer.description
        // If the exchange throws, connect fails with the peer already stored, so close still
        // disposes it.
        val answer = exchange(sdp)
        // The raw answer text is wrapped as an ANSWER and applied as the remote description.
        setDescription(pc, false, SessionDescription(SessionDescription.Type.ANSWER, answer))

        // Re-apply the bitrate ceiling once the negotiation has settled.
        if (broadcaster && !closed) runCatching {
            // Skipped once closed so that a peer queued for disposal is not touched; the first
            // sender whose track kind is "video" gets the ceiling.
            pc.senders.firstOrNull { it.track()?.kind() == "video" }?.let { sender ->
                sender.parameters?.let { params ->
                    params.encodings.forEach { it.maxBitrateBps = MAX_VIDEO_BITRATE }
                    sender.parameters = params
                }
            }
        }
    }

    /**
     * Initialized after the broadcaster init block, but the observer only reads it from callbacks
     * that follow peer creation in connect, so it is set by then.
     */
    internal val gathered = CompletableDeferred<Unit>()

    /**
     * Has no effect for a viewer, because audioTrack is only created for a broadcaster.
     */
    fun setMicrophoneEnabled(enabled: Boolean) {
        audioTrack?.setEnabled(enabled)
    }

    fun switchCamera() {
        // Has no effect when no capturer exists; the null argument means no result callback.
        capturer?.switchCamera(null)
    }

    /**
     * Pairs are compared by identity, so a repeated pair is ignored. A pair is recorded only if
     * track.addSink did not throw, so close removes only sinks that were actually attached.
     */
    fun addSink(track: VideoTrack, sink: VideoSink) {
        synchronized(sinks) {
            if (closed) return
            if (sinks.any { it.first === track && it.second === sink }) return
            runCatching { track.addSink(sink) }
                .onSuccess { sinks += track to sink }
        }
    }

    /**
     * track.removeSink is called only for a pair that was recorded; after close, all pairs were
     * already detached and this returns at once.
     */
    fun removeSink(track: VideoTrack, sink: VideoSink) {
        synchronized(sinks) {
            if (closed) return
            if (sinks.removeAll { it.first === track && it.second === sink }) {
                runCatching { track.removeSink(sink) }
            }
        }
    }

    /**
     * The closed flag makes repeated calls no-ops. Sinks are detached synchronously under the
     * lock, while native disposal is queued on the teardown thread so close returns without
     * waiting for it.
     */
    fun close() {
        synchronized(sinks) {
            if (closed) return
            closed = true
            sinks.forEach { (track, sink) -> runCatching { track.removeSink(sink) } }
            sinks.clear()
        }
        // The track is copied before the field is cleared so that the queued disposal task still
        // has it.
        val videoTrack = localVideoTrack
        localVideoTrack = null
        listener = null
        // The release order matters: capture stops before the capturer is disposed, the peer goes
        // before the tracks and sources it sends, and the factory goes after everything it created.
        // The audio module and EGL are released last because the factory and the surface helper use them.
        // Each step has its own runCatching so one failure does not skip the rest.
        teardown.execute {
            runCatching { capturer?.stopCapture() }
            runCatching { capturer?.dispose() }
            runCatching { peer?.dispose() }
            runCatching { videoTrack?.dispose() }
            runCatching { audioTrack?.dispose() }
            runCatching { videoSource?.dispose() }
            runCatching { audioSource?.dispose() }
            runCatching { surfaceHelper?.dispose() }
            runCatching { factory.dispose() }
            runCatching { audioModule.release() }
            runCatching { egl.release() }
        }
    }

    // ----- camera -------------------------------------------------------------

    private fun startCamera() {
        // Camera2 is used when the device supports it; otherwise Camera1 is created with capture
        // to texture enabled.
        val enumerator = if (Camera2Enumerator.isSupported(appContext)) {
            Camera2Enumerator(appContext)
        } else {
            Camera1Enumerator(true)
        }
        // A front-facing device is preferred, then any device. With none, the method returns and
        // the broadcaster sends audio only.
        val device = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
            ?: enumerator.deviceNames.firstOrNull()
            ?: return

        val cap = enumerator.createCapturer(device, null) ?: return
        // Camera frames go to a surface texture on this EGL context, on a thread named
        // "live-capture".
        val helper = SurfaceTextureHelper.create("live-capture", egl.eglBaseContext)
        val source = factory.createVideoSource(cap.isScreencast)
        // The capturer feeds the source's capturer observer and must be initialized before
        // startCapture.
        cap.initialize(helper, appContext, source.capturerObserver)
        // The capture request is 960 by 540 at 30 frames per second.
        cap.startCapture(CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS)

        // Fields are assigned only after capture has started, so close never sees a half-built
        // camera pipeline.
        capturer = cap
        surfaceHelper = helper
        videoSource = source
        localVideoTrack = factory.createVideoTrack("live-video", source)
    }

    // ----- SDP plumbing --------------------------------------------------------

    private suspend fun createDescription(
        create: (SdpObserver) -> Unit,
    ): SessionDescription = suspendCancellableCoroutine { cont ->
        create(object : SdpObserver {
            // The isActive check resumes the coroutine at most once and ignores results that
            // arrive after cancellation; the set callbacks are unused because this observer only
            // serves create calls.
            override fun onCreateSuccess(desc: SessionDescription) {
                if (cont.isActive) cont.resume(desc)
            }

            override fun onCreateFailure(error: String?) {
                if (cont.isActive) {
                    cont.resumeWithException(IllegalStateException(error ?: "createOffer failed"))
                }
            }

            override fun onSetSuccess() = Unit
            override fun onSetFailure(error: String?) = Unit
        })
    }

    private suspend fun setDescription(
        pc: PeerConnection,
        local: Boolean,
        desc: SessionDescription,
    ): Unit = suspendCancellableCoroutine { cont ->
        val observer = object : SdpObserver {
            // This mirrors createDescription for set calls: the local or remote set operation
            // resolves the suspension, and its create callbacks are ignored.
            override fun onSetSuccess() {
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onSetFailure(error: String?) {
                if (cont.isActive) {
                    cont.resumeWithException(IllegalStateException(error ?: "setDescription failed"))
                }
            }

            override fun onCreateSuccess(desc: SessionDescription?) = Unit
            override fun onCreateFailure(error: String?) = Unit
        }
        // The same observer serves both directions; only the PeerConnection method differs.
        if (local) pc.setLocalDescription(observer, desc) else pc.setRemoteDescription(observer, desc)
    }

    companion object {
        private const val TAG = "LiveSession"

        // Upper bound for the outgoing video bitrate, in bits per second.
        private const val MAX_VIDEO_BITRATE = 1_400_000

        /**
         * Upper bound in milliseconds on waiting for ICE gathering in connect; reaching it does
         * not fail the connection.
         */
        private const val GATHER_TIMEOUT_MS = 4_000L

        /**
         * Volatile so that the unlocked first check in initialize sees a write made by another
         * thread.
         */
        @Volatile
        private var initialized = false

        // One shared client for the SDP exchange and the session teardown.
        internal val http: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
            .build()

        /**
         * One SDP exchange: POST [offerSdp] to [url], return the answer SDP.
         * [onSession] receives the Location header, the session that [endPublish]
         * deletes.
         */
        suspend fun exchangeSdp(
            url: String,
            offerSdp: String,
            onSession: (String) -> Unit = {},
        ): String = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // The blocking execute runs on the IO dispatcher, limited by the shared client's 15
            // second connect and 20 second read timeouts.
            val response = http.newCall(
                okhttp3.Request.Builder()
                    .url(url)
                    .post(offerSdp.toRequestBody("application/sdp".toMediaType()))
                    .build(),
            ).execute()
            // use closes the response on every path. A non-2xx status throws with the code, and
            // the Location header is passed on before the body is read.
            response.use {
                if (!it.isSuccessful) {
                    throw java.io.IOException("Live server answered HTTP ${it.code}")
                }
                it.header("Location")?.let(onSession)
                // ifBlank returns the body when it has text; a missing or blank body throws
                // instead.
                it.body?.string().orEmpty().ifBlank {
                    throw java.io.IOException("Live server sent no answer")
                }
            }
        }

        /**
         * DELETE a publisher session created by [exchangeSdp]. Failures are
         * swallowed.
         */
        suspend fun endPublish(whipUrl: String, sessionLocation: String?) {
            // Without a session location, no request is made.
            val location = sessionLocation ?: return
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                runCatching {
                    val base = android.net.Uri.parse(whipUrl)
                    // A location starting with "http" is used as is. A path such as "/s/1" becomes
                    // the whip URL's scheme and authority followed by "/live-rtc/s/1".
                    val url = if (location.startsWith("http")) location
                    else "${base.scheme}://${base.authority}/live-rtc$location"
                    // The response is closed at once and its status is not checked; any exception,
                    // including one from building the URL, is swallowed by runCatching.
                    http.newCall(okhttp3.Request.Builder().url(url).delete().build())
                        .execute().close()
                }
            }
        }

        private const val CAPTURE_WIDTH = 960
        private const val CAPTURE_HEIGHT = 540
        private const val CAPTURE_FPS = 30

        // Single thread that releases the native resources of closed sessions in
        // order, off the caller's thread.
        private val teardown: java.util.concurrent.ExecutorService =
            java.util.concurrent.Executors.newSingleThreadExecutor { r ->
                Thread(r, "pm-live-teardown")
            }

        /**
         * Double-checked locking: the volatile fast path skips the lock after the first success,
         * and the second check under the companion lock stops two threads from both initializing.
         */
        private fun initialize(context: Context) {
            if (initialized) return
            synchronized(Companion) {
                if (initialized) return
                PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context)
                        .createInitializationOptions(),
                )
                initialized = true
            }
        }
    }
}
