// Stand-in for org.webrtc.PeerConnectionFactory, on the test and run class path only: the WebRTC
// native library can't load on a desktop JVM, so initialize() loads nothing. The factory makes the
// stand-in sources, tracks and peer connections, and owns the signalling thread their callbacks run on.
package org.webrtc;

import android.content.Context;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    private static volatile boolean initialized;

    final VideoEncoderFactory videoEncoderFactory;
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    public static class InitializationOptions {
        private InitializationOptions() {}

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            Builder() {}

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        private VideoEncoderFactory videoEncoderFactory = new SoftwareVideoEncoderFactory();

        private Builder() {}

        /** The stand-in plays and records no audio, so the module is not used. */
        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        /** The stand-in decodes no video, so the factory is not used. */
        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(videoEncoderFactory);
        }
    }

    private PeerConnectionFactory(VideoEncoderFactory videoEncoderFactory) {
        this.videoEncoderFactory = videoEncoderFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    /** Null, as from libwebrtc, when an ICE server URL is not a STUN or TURN URL. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        for (PeerConnection.IceServer server : rtcConfig.iceServers) {
            for (String url : server.urls) {
                if (!url.matches("(stun|stuns|turn|turns):.+")) return null;
            }
        }
        return new PeerConnection(this, rtcConfig, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
