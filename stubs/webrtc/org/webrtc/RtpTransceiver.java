// Stand-in for org.webrtc.RtpTransceiver, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. A sender and a receiver for one m-section; the receiver's
// track is the remote side's, and carries no media.
package org.webrtc;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;
        final List<String> streamIds;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = streamIds;
        }
    }

    final MediaStreamTrack.MediaType mediaType;
    final RtpTransceiverDirection direction;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    String mid;
    boolean trackReported;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, RtpTransceiverDirection direction, List<String> streamIds) {
        this.mediaType = mediaType;
        this.direction = direction;
        sender = new RtpSender(track, streamIds);
        String remoteId = UUID.randomUUID().toString();
        receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? new VideoTrack(remoteId) : new AudioTrack(remoteId));
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
