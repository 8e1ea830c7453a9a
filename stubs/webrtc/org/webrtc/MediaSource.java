// Stand-in for org.webrtc.MediaSource, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. The base of the audio and video sources; holds nothing native.
package org.webrtc;

public class MediaSource {
    MediaSource() {}

    public void dispose() {}
}
