// Stand-in for org.webrtc.PeerConnection, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. No media flows. It keeps the signalling state of one peer:
// createOffer/createAnswer write SDP text from the peer's transceivers, set*Description check and
// apply SDP text, setLocalDescription gathers one host candidate on the loopback, and the connection
// reaches CONNECTED once both descriptions are applied and it knows a candidate of the other side
// (from the remote SDP or addIceCandidate).
// Observer callbacks run in order on the factory's signalling thread, as in libwebrtc.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import org.webrtc.MediaStreamTrack.MediaType;
import org.webrtc.RtpTransceiver.RtpTransceiverDirection;
import org.webrtc.RtpTransceiver.RtpTransceiverInit;

/**
 * Unlike libwebrtc, no network is touched: config.iceServers is never read, the only local
 * candidate is a made-up loopback host, and CONNECTED is reported without any connectivity check,
 * so the other side's candidate addresses are never tried. Any description type but OFFER or
 * ANSWER fails as a wrong state, while the library also applies provisional answers and rollbacks.
 */
public class PeerConnection {
    /** Read by the (real) IceCandidate constructor. */
    public enum AdapterType { UNKNOWN }
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }
    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    /**
     * The library's Observer also declares onAddStream, onDataChannel and onRenegotiationNeeded;
     * this one lacks them, so adding a track or transceiver never asks for renegotiation here.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        default void onConnectionChange(PeerConnectionState newState) {}
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        default void onTrack(RtpTransceiver transceiver) {}
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** One m-section of a parsed description. */
    private static final class Section {
        String kind;
        String mid;
        RtpTransceiverDirection direction = RtpTransceiverDirection.SEND_RECV;
        final List<String> rtpmaps = new ArrayList<>();
        boolean hasCandidate;
    }

    private static final SecureRandom random = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final String ufrag = token(4);
    private final String pwd = token(22);
    private final String fingerprint;
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private int version = 1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private List<Section> remoteSections;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private boolean gathered;
    private boolean remoteCandidate;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
        StringBuilder fp = new StringBuilder();
        for (int i = 0; i < 32; i++) fp.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        fingerprint = fp.toString();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            post(() -> sdpObserver.onCreateFailure("CreateOffer failed: the peer connection is closed."));
            return;
        }
        // Legacy OfferToReceive* constraints add a receive-only transceiver for a missing kind.
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            MediaType type = pair.getKey().equals("OfferToReceiveAudio") ? MediaType.MEDIA_TYPE_AUDIO
                : pair.getKey().equals("OfferToReceiveVideo") ? MediaType.MEDIA_TYPE_VIDEO : null;
            if (type != null && pair.getValue().equals("true") && transceiverOf(type) == null) {
                addTransceiver(type, new RtpTransceiverInit(RtpTransceiverDirection.RECV_ONLY));
            }
        }
        for (int i = 0; i < transceivers.size(); i++) {
            if (transceivers.get(i).mid == null) transceivers.get(i).mid = String.valueOf(i);
        }
        String sdp = describe(true);
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state."));
            return;
        }
        String sdp = describe(false);
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp)));
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = apply(true, sdp);
        if (error != null) {
            post(() -> sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: " + error));
            return;
        }
        localDescription = sdp;
        post(sdpObserver::onSetSuccess);
        if (!gathered) gather(parse(sdp.description).get(0).mid);
        connectIfReady();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = apply(false, sdp);
        if (error != null) {
            post(() -> sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + error));
            return;
        }
        remoteDescription = sdp;
        post(sdpObserver::onSetSuccess);
        connectIfReady();
    }

    /** Accepted once a remote description names the candidate's m-section. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteSections == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) return false;
        boolean known = candidate.sdpMid != null ? sectionOf(remoteSections, candidate.sdpMid) != null
            : candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < remoteSections.size();
        if (!known) return false;
        remoteCandidate = true;
        connectIfReady();
        return true;
    }

    /**
     * Each call adds a new send-receive transceiver; the library instead reuses an unused
     * transceiver of the track's kind, and throws when the track was already added, a case not
     * checked here.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpTransceiver transceiver = new RtpTransceiver(typeOf(track), track, RtpTransceiverDirection.SEND_RECV, streamIds);
        transceivers.add(transceiver);
        return transceiver.getSender();
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(typeOf(track), track, init.direction, init.streamIds);
        transceivers.add(transceiver);
        return transceiver;
    }

    public synchronized RtpTransceiver addTransceiver(MediaType mediaType, RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, null, init.direction, init.streamIds);
        transceivers.add(transceiver);
        return transceiver;
    }

    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) senders.add(transceiver.getSender());
        return senders;
    }

    /** Closes the connection; the observer hears nothing more. */
    public synchronized void dispose() {
        closed = true;
        signalingState = SignalingState.CLOSED;
        connectionState = PeerConnectionState.CLOSED;
    }

    /** Checks [sdp] against the signalling state and applies it; returns the error, or null. */
    private String apply(boolean local, SessionDescription sdp) {
        if (closed) return "The peer connection is closed.";
        List<Section> sections = parse(sdp.description);
        if (sections == null) return "Failed to parse SessionDescription.";
        boolean offer = sdp.type == SessionDescription.Type.OFFER;
        boolean answer = sdp.type == SessionDescription.Type.ANSWER;
        SignalingState expected = offer ? SignalingState.STABLE : local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (!(offer || answer) || signalingState != expected) return "Called in wrong state: " + signalingState;
        if (!local && answer) {
            List<Section> offered = parse(localDescription.description);
            boolean same = offered.size() == sections.size();
            for (int i = 0; same && i < sections.size(); i++) same = offered.get(i).mid.equals(sections.get(i).mid);
            if (!same) return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
        }
        if (!local) {
            for (Section section : sections) {
                RtpTransceiver transceiver = offer ? associate(section) : transceiverFor(section.mid);
                boolean remoteSends = section.direction == RtpTransceiverDirection.SEND_RECV
                    || section.direction == RtpTransceiverDirection.SEND_ONLY;
                if (remoteSends && !transceiver.trackReported) {
                    transceiver.trackReported = true;
                    post(() -> observer.onTrack(transceiver));
                }
                remoteCandidate |= section.hasCandidate;
            }
            remoteSections = sections;
        }
        signalingState = answer ? SignalingState.STABLE : local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState state = signalingState;
        post(() -> observer.onSignalingChange(state));
        return null;
    }

    /** Unified Plan: a remote offer's m-section takes an unused local transceiver of its kind, or a new receive-only one. */
    private RtpTransceiver associate(Section section) {
        RtpTransceiver transceiver = transceiverFor(section.mid);
        if (transceiver != null) return transceiver;
        MediaType type = section.kind.equals("audio") ? MediaType.MEDIA_TYPE_AUDIO : MediaType.MEDIA_TYPE_VIDEO;
        for (RtpTransceiver candidate : transceivers) {
            if (candidate.mid == null && candidate.mediaType == type) {
                candidate.mid = section.mid;
                return candidate;
            }
        }
        transceiver = new RtpTransceiver(type, null, RtpTransceiverDirection.RECV_ONLY, Collections.emptyList());
        transceiver.mid = section.mid;
        transceivers.add(transceiver);
        return transceiver;
    }

    /** Gathers one host candidate on the loopback for the first (bundled) m-section. */
    private void gather(String mid) {
        gathered = true;
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        // The port is random in 49152..65534, and nothing listens on it.
        String candidate = "candidate:" + (1 + random.nextInt(999999999)) + " 1 udp 2122260223 127.0.0.1 "
            + (49152 + random.nextInt(16383)) + " typ host generation 0 ufrag " + ufrag + " network-id 1";
        IceCandidate ice = new IceCandidate(mid, 0, candidate);
        String marker = "a=mid:" + mid + "\r\n";
        String text = localDescription.description.replace(marker, marker + "a=" + candidate + "\r\n");
        localDescription = new SessionDescription(localDescription.type, text);
        post(() -> observer.onIceCandidate(ice));
        if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        }
    }

    private void connectIfReady() {
        // CONNECTED is reached at most once, from NEW. FAILED and DISCONNECTED, which the library
        // reports when checks fail or the path drops, never occur here.
        if (connectionState != PeerConnectionState.NEW || signalingState != SignalingState.STABLE
            || localDescription == null || remoteDescription == null || !gathered || !remoteCandidate) return;
        connectionState = PeerConnectionState.CONNECTED;
        post(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
        post(() -> observer.onConnectionChange(PeerConnectionState.CONNECTING));
        post(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
        post(() -> observer.onConnectionChange(PeerConnectionState.CONNECTED));
    }

    /** The offer lists every transceiver; the answer follows the remote offer's m-sections. */
    private String describe(boolean offer) {
        List<RtpTransceiver> order = new ArrayList<>();
        if (offer) order.addAll(transceivers);
        else for (Section section : remoteSections) order.add(transceiverFor(section.mid));
        StringBuilder sdp = new StringBuilder();
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (RtpTransceiver transceiver : order) bundle.append(' ').append(transceiver.mid);
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (++version) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        line(sdp, bundle.toString());
        line(sdp, "a=msid-semantic: WMS");
        for (int i = 0; i < order.size(); i++) {
            RtpTransceiver transceiver = order.get(i);
            boolean video = transceiver.mediaType == MediaType.MEDIA_TYPE_VIDEO;
            List<String> rtpmaps = new ArrayList<>();
            // The answer echoes every codec the remote offer lists, whether or not this side
            // supports it; the library keeps only codecs that both sides support.
            if (!offer) rtpmaps.addAll(remoteSections.get(i).rtpmaps);
            else if (!video) rtpmaps.add("111 opus/48000/2");
            else {
                // Offers carry bare rtpmap lines only: opus on 111 for audio, and the encoder
                // factory's codecs on even types from 96 for video (three codecs give 96, 98,
                // 100). The library's offer also has fmtp, rtcp-fb and extmap lines and more audio
                // codecs.
                VideoCodecInfo[] codecs = factory.videoEncoderFactory.getSupportedCodecs();
                for (int c = 0; c < codecs.length; c++) rtpmaps.add((96 + 2 * c) + " " + codecs[c].name + "/90000");
            }
            StringBuilder payloads = new StringBuilder();
            for (String rtpmap : rtpmaps) payloads.append(' ').append(rtpmap, 0, rtpmap.indexOf(' '));
            RtpTransceiverDirection direction = offer ? transceiver.direction
                : answerDirection(transceiver.direction, remoteSections.get(i).direction);
            line(sdp, "m=" + (video ? "video" : "audio") + " 9 UDP/TLS/RTP/SAVPF" + payloads);
            line(sdp, "c=IN IP4 0.0.0.0");
            line(sdp, "a=ice-ufrag:" + ufrag);
            line(sdp, "a=ice-pwd:" + pwd);
            line(sdp, "a=fingerprint:sha-256 " + fingerprint);
            line(sdp, "a=setup:" + (offer ? "actpass" : "active"));
            line(sdp, "a=mid:" + transceiver.mid);
            line(sdp, "a=" + attribute(direction));
            MediaStreamTrack track = transceiver.getSender().track();
            if (track != null && (direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY)) {
                List<String> streams = transceiver.getSender().streamIds;
                line(sdp, "a=msid:" + (streams.isEmpty() ? "-" : streams.get(0)) + " " + track.id());
            }
            line(sdp, "a=rtcp-mux");
            for (String rtpmap : rtpmaps) line(sdp, "a=rtpmap:" + rtpmap);
        }
        return sdp.toString();
    }

    private static RtpTransceiverDirection answerDirection(RtpTransceiverDirection local, RtpTransceiverDirection remote) {
        boolean send = (local == RtpTransceiverDirection.SEND_RECV || local == RtpTransceiverDirection.SEND_ONLY)
            && (remote == RtpTransceiverDirection.SEND_RECV || remote == RtpTransceiverDirection.RECV_ONLY);
        boolean receive = (local == RtpTransceiverDirection.SEND_RECV || local == RtpTransceiverDirection.RECV_ONLY)
            && (remote == RtpTransceiverDirection.SEND_RECV || remote == RtpTransceiverDirection.SEND_ONLY);
        return send && receive ? RtpTransceiverDirection.SEND_RECV : send ? RtpTransceiverDirection.SEND_ONLY
            : receive ? RtpTransceiverDirection.RECV_ONLY : RtpTransceiverDirection.INACTIVE;
    }

    private static String attribute(RtpTransceiverDirection direction) {
        return direction.name().toLowerCase().replace("_", "");
    }

    /** The m-sections of [sdp], or null when it is not SDP text with audio/video sections that carry a mid. */
    private static List<Section> parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) return null;
        List<Section> sections = new ArrayList<>();
        Section section = null;
        for (String raw : sdp.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                section = new Section();
                section.kind = line.substring(2).split(" ")[0];
                if (!section.kind.equals("audio") && !section.kind.equals("video")) return null;
                sections.add(section);
            } else if (section == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                section.mid = line.substring(6);
            } else if (line.startsWith("a=rtpmap:")) {
                section.rtpmaps.add(line.substring(9));
            } else if (line.startsWith("a=candidate:")) {
                section.hasCandidate = true;
            } else {
                for (RtpTransceiverDirection direction : RtpTransceiverDirection.values()) {
                    if (line.equals("a=" + attribute(direction))) section.direction = direction;
                }
            }
        }
        for (Section s : sections) if (s.mid == null) return null;
        return sections.isEmpty() ? null : sections;
    }

    private static Section sectionOf(List<Section> sections, String mid) {
        for (Section section : sections) if (section.mid.equals(mid)) return section;
        return null;
    }

    private RtpTransceiver transceiverFor(String mid) {
        for (RtpTransceiver transceiver : transceivers) if (mid.equals(transceiver.mid)) return transceiver;
        return null;
    }

    private RtpTransceiver transceiverOf(MediaType type) {
        for (RtpTransceiver transceiver : transceivers) if (transceiver.mediaType == type) return transceiver;
        return null;
    }

    private static MediaType typeOf(MediaStreamTrack track) {
        return track instanceof VideoTrack ? MediaType.MEDIA_TYPE_VIDEO : MediaType.MEDIA_TYPE_AUDIO;
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(chars.charAt(random.nextInt(chars.length())));
        return token.toString();
    }

    /** Runs [callback] on the signalling thread unless the connection was closed first. */
    private void post(Runnable callback) {
        try {
            factory.signalingThread.execute(() -> {
                if (!closed) callback.run();
            });
        } catch (RejectedExecutionException ignored) {
            // The factory was disposed: nothing is delivered any more.
        }
    }
}
