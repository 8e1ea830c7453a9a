// Stand-in for org.webrtc.AudioSource, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. No microphone is read.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {}
}
