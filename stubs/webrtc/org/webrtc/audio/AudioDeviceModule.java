// Stand-in for org.webrtc.audio.AudioDeviceModule, on the test and run class path only: the WebRTC
// native library can't load on a desktop JVM. No audio device is opened.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
