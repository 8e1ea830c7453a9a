// Stand-in for org.webrtc.RtpReceiver, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. It holds the remote track, which carries no media.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
