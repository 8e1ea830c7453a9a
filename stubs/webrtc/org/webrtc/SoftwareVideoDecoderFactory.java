// Stand-in for org.webrtc.SoftwareVideoDecoderFactory, on the test and run class path only: the
// WebRTC native library can't load on a desktop JVM. No video is received, so it creates no decoder.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        return null;
    }
}
