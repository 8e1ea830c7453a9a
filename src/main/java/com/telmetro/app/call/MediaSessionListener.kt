/*
 * Bridges WebRTC session events to the call manager, launching each reaction as a coroutine on the
 * manager's scope so the callback itself returns at once. Local ICE candidates go out as "ice"
 * signals.
 */
package com.telmetro.app.call

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.webrtc.IceCandidate
import org.webrtc.VideoTrack

/** WebRTC observer -> signaling bridge + connection-state tracking. */
class MediaSessionListener internal constructor(private val manager: CallManager) : WebRtcSession.Listener {
    override fun onIceCandidate(candidate: IceCandidate) {
        manager.scope.launch {
            manager.sendSignal("ice", buildJsonObject {
                put("sdpMid", candidate.sdpMid)
                put("sdpMLineIndex", candidate.sdpMLineIndex)
                put("candidate", candidate.sdp)
            })
        }
    }

    override fun onConnected() { manager.scope.launch { manager.onMediaConnected() } }

    override fun onFailed() {
        // connectedReported is read when the coroutine runs, so a failure after a reported
        // connection does not end the call.
        manager.scope.launch { if (!manager.connectedReported) manager.failCall() }
    }

    override fun onRemoteVideo(track: VideoTrack) {
        manager.scope.launch { manager._media.update { it.copy(remote = track) } }
    }
}
