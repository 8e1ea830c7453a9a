// Stand-in for org.webrtc.RtpSender, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. It keeps its track and its encoding parameters (no media is
// encoded, so they limit nothing).
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RtpSender {
    private final MediaStreamTrack track;
    final List<String> streamIds;
    private List<RtpParameters.Encoding> encodings = new ArrayList<>();

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = streamIds;
        encodings.add(new RtpParameters.Encoding(null, true, null));
    }

    public MediaStreamTrack track() {
        return track;
    }

    public synchronized RtpParameters getParameters() {
        return new RtpParameters(UUID.randomUUID().toString(), null, null, Collections.emptyList(),
            new ArrayList<>(encodings), Collections.emptyList());
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        encodings = new ArrayList<>(parameters.encodings);
        return true;
    }
}
