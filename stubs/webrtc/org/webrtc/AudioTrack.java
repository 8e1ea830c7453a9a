// Stand-in for org.webrtc.AudioTrack, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. No audio is captured or played.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
