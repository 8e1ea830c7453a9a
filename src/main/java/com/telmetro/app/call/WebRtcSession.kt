/*
 * Builds one WebRTC peer connection for a call leg and runs its offer/answer exchange through
 * suspend functions. Property initializers and init blocks run in the order they are declared.
 * That order first sets up WebRTC once per process, then builds the audio module and factory. It
 * then starts the front camera when video is requested, creates the peer and finally adds the
 * local tracks. Remote ICE candidates are held in a queue, guarded by its own lock, until a remote
 * description has been applied. Video sinks are tracked under a second lock together with the
 * closed flag, and close hands native disposal to one shared background thread.
 */
package com.telmetro.app.call

import android.content.Context
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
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
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * One WebRTC leg of a call: a peer connection carrying the local audio track and, when [video],
 * the camera track. Remote video tracks are reported through [Listener.onRemoteVideo].
 *
 * Every WebRTC callback is wrapped so a throw from a listener is logged instead of crashing the app.
 */
class WebRtcSession(
    context: Context,
    private val egl: EglBase,
    iceServers: List<PeerConnection.IceServer>,
    private val video: Boolean,
    private val listener: Listener,
) {
    /**
     * Every callback here is invoked from WebRTC's own threads inside guarded, so a throw from an
     * implementation is logged and dropped.
     */
    interface Listener {
        fun onIceCandidate(candidate: IceCandidate)
        fun onRemoteVideo(track: VideoTrack)

        /** The peer connection reached the CONNECTED state. */
        fun onConnected()

        /** The peer connection reached the FAILED state. */
        fun onFailed()
    }

    private val appContext = context.applicationContext

    /**
     * Holds each (track, sink) pair attached through addSink so close can detach them. Its monitor
     * also guards closed.
     */
    private val sinks = mutableListOf<Pair<VideoTrack, VideoSink>>()
    /**
     * Set once under the sinks lock. After that, addSink and removeSink return without touching
     * any track.
     */
    private var closed = false

    /**
     * Candidates that arrive before any remote description are held here in arrival order. The
     * list is its own lock and is shared with remoteDescriptionSet.
     */
    private val pendingIce = mutableListOf<IceCandidate>()
    /**
     * Flipped to true after the first remote description succeeds and never reset.
     */
    private var remoteDescriptionSet = false

    private val observer = object : PeerConnection.Observer {
        // A null candidate is dropped rather than passed to the listener.
        override fun onIceCandidate(candidate: IceCandidate?) = guarded {
            if (candidate != null) listener.onIceCandidate(candidate)
        }

        @Suppress("DEPRECATION")
        override fun onTrack(transceiver: RtpTransceiver?) = guarded {
            val track = transceiver?.receiver?.track()
            if (track is VideoTrack) listener.onRemoteVideo(track)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onSignalingChange(state: PeerConnection.SignalingState?) {}

        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {}

        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
        override fun onAddStream(stream: MediaStream?) {}
        override fun onRemoveStream(stream: MediaStream?) {}

        override fun onDataChannel(channel: DataChannel?) {}
        override fun onRenegotiationNeeded() {}

        // Only CONNECTED and FAILED reach the listener; every other state, including DISCONNECTED
        // and CLOSED, is ignored.
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) = guarded {
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> listener.onConnected()
                PeerConnection.PeerConnectionState.FAILED -> listener.onFailed()
                else -> {}
            }
        }
    }

    /**
     * Built before the factory so the factory can use it for audio I/O. close releases it only
     * after the factory is disposed.
     */
    private val audioModule = JavaAudioDeviceModule.builder(appContext)
        .setUseHardwareAcousticEchoCanceler(true)
        .setUseHardwareNoiseSuppressor(true)
        .createAudioDeviceModule()

    private val filterProcessor = FilterProcessor()

    /**
     * This block must stay above the factory property, because PeerConnectionFactory has to be
     * initialized before a factory is built.
     */
    init {
        initialize(appContext)
    }

    /**
     * Uses software encoder and decoder factories, so no EGL context is handed to the codecs.
     */
    private val factory = PeerConnectionFactory.builder()
        .setAudioDeviceModule(audioModule)
        .setVideoEncoderFactory(SoftwareVideoEncoderFactory())
        .setVideoDecoderFactory(SoftwareVideoDecoderFactory())
        .createPeerConnectionFactory()

    private val audioSource = factory.createAudioSource(MediaConstraints())
    private val audioTrack = factory.createAudioTrack("pm-audio", audioSource)

    private var capturer: CameraVideoCapturer? = null
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null
    var localVideoTrack: VideoTrack? = null
        private set

    /**
     * Must run after the factory exists, since startCamera uses it, and before the peer's init
     * adds localVideoTrack. If no camera is found, the track stays null and only audio is sent
     * even when video is true.
     */
    init {
        if (video) startCamera()
    }

    /**
     * Unified Plan makes remote media arrive through onTrack per transceiver. Continual gathering
     * keeps producing candidates after the initial gathering. A null result from the factory
     * becomes an IllegalArgumentException out of the constructor.
     */
    private val peer: PeerConnection = factory.createPeerConnection(
        PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        },
        observer,
    ) ?: throw IllegalArgumentException("Could not create a peer connection")

    /** Runs [block], logging any throw instead of letting it escape a WebRTC callback thread. */
    private inline fun guarded(block: () -> Unit) = try {
        block()
    } catch (e: Throwable) {
        // Unit is the catch branch's value so the whole try expression, and each callback using
        // it, returns Unit.
        Log.e(TAG, "WebRTC callback failed", e); Unit
    }

    init {
        // Both tracks share one stream id, so the far end sees them as a single stream.
        peer.addTrack(audioTrack, listOf("pm-stream"))
        localVideoTrack?.let { peer.addTrack(it, listOf("pm-stream")) }
    }

    /**
     * The offer is applied as the local description before its SDP is returned, and the caller
     * then passes the reply to applyAnswer.
     */
    suspend fun createOffer(): String {
        val offer = createDescription { peer.createOffer(it, constraints()) }
        setDescription(true, offer)
        return offer.description
    }

    /**
     * The remote offer is applied first, which also flushes any queued candidates. The answer is
     * then created, set locally and returned.
     */
    suspend fun acceptOffer(sdp: String): String {
        setDescription(false, SessionDescription(SessionDescription.Type.OFFER, sdp))
        val answer = createDescription { peer.createAnswer(it, constraints()) }
        setDescription(true, answer)
        return answer.description
    }

    suspend fun applyAnswer(sdp: String) {
        setDescription(false, SessionDescription(SessionDescription.Type.ANSWER, sdp))
    }

    /**
     * The flag is read under the lock; the direct add happens outside it. Example: two candidates
     * arriving before the answer are queued, then added in that order once applyAnswer succeeds.
     */
    fun addRemoteIce(candidate: IceCandidate) {
        synchronized(pendingIce) {
            if (!remoteDescriptionSet) {
                pendingIce.add(candidate)
                return
            }
        }
        peer.addIceCandidate(candidate)
    }

    fun setMicrophoneEnabled(enabled: Boolean) = audioTrack.setEnabled(enabled)

    /**
     * With no camera, capturer and track are null and this does nothing. Re-enabling restarts
     * capture at the same 960x540, 30 fps used at startup.
     */
    fun setCameraEnabled(enabled: Boolean) {
        localVideoTrack?.setEnabled(enabled)
        try {
            if (enabled) capturer?.startCapture(CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS)
            else capturer?.stopCapture()
        } catch (_: Throwable) {
            // Capture toggling is best-effort; never let a camera stack hiccup kill the call.
        }
    }

    fun switchCamera() {
        // A null handler means the outcome of the switch is not reported.
        capturer?.switchCamera(null)
    }

    /**
     * These setters only store values on the processor; they affect frames captured after the
     * change because the video source routes every frame through it.
     */
    fun setFilter(filter: VideoFilter) { filterProcessor.filter = filter }

    fun setMakeup(makeup: Makeup) { filterProcessor.makeup = makeup }

    fun setBeauty(beauty: BeautySettings) { filterProcessor.beauty = beauty }

    /**
     * Pairs are matched by reference identity, not equals.
     */
    fun addSink(track: VideoTrack, sink: VideoSink) {
        synchronized(sinks) {
            if (closed) return
            // A repeat add of the same (track, sink) pair is ignored so frames aren't delivered twice.
            if (sinks.any { it.first === track && it.second === sink }) return
            // The pair is recorded only if the native addSink returned normally, so a failed
            // attach leaves no entry for close to remove.
            try {
                track.addSink(sink)
                sinks.add(track to sink)
            } catch (_: Throwable) {
            }
        }
    }

    fun removeSink(track: VideoTrack, sink: VideoSink) {
        synchronized(sinks) {
            if (closed) return
            // The native removeSink runs only for a pair that was actually registered.
            if (sinks.removeAll { it.first === track && it.second === sink }) {
                try {
                    track.removeSink(sink)
                } catch (_: Throwable) {
                }
            }
        }
    }

    /**
     * Detaches registered sinks and nulls the local track, then stops and disposes the capturer,
     * peer, sources, surface helper, factory, audio module and filter, in that order, on
     * [teardown]. Idempotent.
     */
    fun close() {
        synchronized(sinks) {
            if (closed) return
            closed = true
            for ((track, sink) in sinks) {
                try {
                    track.removeSink(sink)
                } catch (_: Throwable) {
                }
            }
            sinks.clear()
        }
        // Cleared on the caller's thread right away, while the track's native objects are disposed
        // later on the teardown thread.
        localVideoTrack = null
        // Capture is stopped before the peer goes, sources go after the peer, and the factory goes
        // after everything it created. Each step has its own try, so one failure does not skip the
        // rest.
        teardown.execute {
            try { capturer?.stopCapture() } catch (_: Throwable) {}
            try { capturer?.dispose() } catch (_: Throwable) {}
            try { peer.dispose() } catch (_: Throwable) {}
            try { videoSource?.dispose() } catch (_: Throwable) {}
            try { audioSource.dispose() } catch (_: Throwable) {}
            try { surfaceHelper?.dispose() } catch (_: Throwable) {}
            try { factory.dispose() } catch (_: Throwable) {}
            try { audioModule.release() } catch (_: Throwable) {}
            try { filterProcessor.release() } catch (_: Throwable) {}
        }
    }

    private fun startCamera() {
        // Camera2 is used when the device supports it; otherwise Camera1 with texture capture
        // enabled.
        val enumerator =
            if (Camera2Enumerator.isSupported(appContext)) Camera2Enumerator(appContext)
            else Camera1Enumerator(true)
        // Picks the first front-facing camera, else the first camera of any kind. With no cameras
        // it returns and leaves every video field null.
        val name =
            enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
                ?: enumerator.deviceNames.firstOrNull()
                ?: return
        // Returning here is clean because the surface helper and source are created only after
        // this check.
        val camera = enumerator.createCapturer(name, null) ?: return
        val helper = SurfaceTextureHelper.create("pm-capture", egl.eglBaseContext)
        val source = factory.createVideoSource(camera.isScreencast)
        // Captured frames pass through the filter processor before reaching the encoder.
        source.setVideoProcessor(filterProcessor)
        camera.initialize(helper, appContext, source.capturerObserver)
        // Capture starts at once, so the camera is live as soon as the constructor finishes.
        camera.startCapture(CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS)
        capturer = camera
        surfaceHelper = helper
        videoSource = source
        localVideoTrack = factory.createVideoTrack("pm-video", source)
    }

    /**
     * Audio is always requested from the peer; video only when the session was built with video.
     */
    private fun constraints() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", if (video) "true" else "false"))
    }

    /**
     * Resumes with the created description or throws IllegalStateException. The isActive checks
     * ignore callbacks that come after cancellation or after the first result. The set callbacks
     * are empty because start only creates a description.
     */
    private suspend fun createDescription(start: (SdpObserver) -> Unit): SessionDescription =
        suspendCancellableCoroutine { cont ->
            start(object : SdpObserver {
                override fun onCreateSuccess(description: SessionDescription) {
                    if (cont.isActive) cont.resume(description)
                }

                override fun onCreateFailure(error: String?) {
                    if (cont.isActive) cont.resumeWithException(IllegalStateException(error ?: "createDescription failed"))
                }

                override fun onSetSuccess() {}
                override fun onSetFailure(error: String?) {}
            })
        }

    /**
     * Suspends until WebRTC confirms or rejects the description; a rejection is thrown as
     * IllegalStateException carrying WebRTC's message.
     */
    private suspend fun setDescription(local: Boolean, description: SessionDescription) {
        suspendCancellableCoroutine<Unit> { cont ->
            val observer = object : SdpObserver {
                override fun onSetSuccess() {
                    if (cont.isActive) cont.resume(Unit)
                }

                override fun onCreateSuccess(description: SessionDescription?) {}
                override fun onCreateFailure(error: String?) {}
                override fun onSetFailure(error: String?) {
                    if (cont.isActive) cont.resumeWithException(IllegalStateException(error ?: "setDescription failed"))
                }
            }
            if (local) peer.setLocalDescription(observer, description) else peer.setRemoteDescription(observer, description)
        }
        // The flag is set and the queue drained in one locked step, so any later addRemoteIce call
        // adds directly. The drained candidates are applied outside the lock in arrival order.
        if (!local) {
            val queued = synchronized(pendingIce) {
                remoteDescriptionSet = true
                pendingIce.toList().also { pendingIce.clear() }
            }
            queued.forEach(peer::addIceCandidate)
        }
    }

    companion object {
        private const val TAG = "WebRtcSession"
        /**
         * Capture size and rate used both at startup and when the camera is turned back on.
         */
        private const val CAPTURE_WIDTH = 960
        private const val CAPTURE_HEIGHT = 540
        private const val CAPTURE_FPS = 30

        /** Native teardown runs here, off the caller's thread. */
        private val teardown: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "pm-call-teardown")
        }

        @Volatile
        private var initialized = false

        /** Idempotent per-process WebRTC init. */
        private fun initialize(context: Context) {
            if (initialized) return
            synchronized(this) {
                if (initialized) return
                PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions(),
                )
                initialized = true
            }
        }
    }
}
