// Stand-in for org.webrtc.SoftwareVideoEncoderFactory, on the test and run class path only: the
// WebRTC native library can't load on a desktop JVM. It names the software codecs, which the stand-in
// peer connection offers; no video is encoded, so it creates no encoder.
package org.webrtc;

import java.util.Collections;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[] {
            new VideoCodecInfo("VP8", Collections.emptyMap(), Collections.emptyList()),
            new VideoCodecInfo("VP9", Collections.emptyMap(), Collections.emptyList()),
        };
    }
}
