// Stand-in for org.webrtc.VideoSource, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. Frames from its capturer go through the video processor, when
// one is set, and then to every track made from this source.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoProcessor processor;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            VideoProcessor current = processor;
            if (current != null) current.onCapturerStarted(success);
        }

        @Override
        public void onCapturerStopped() {
            VideoProcessor current = processor;
            if (current != null) current.onCapturerStopped();
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor current = processor;
            if (current != null) current.onFrameCaptured(frame);
            else deliver(frame);
        }
    };

    VideoSource() {}

    public synchronized void setVideoProcessor(VideoProcessor newProcessor) {
        if (processor != null) processor.setSink(null);
        processor = newProcessor;
        if (newProcessor != null) newProcessor.setSink(this::deliver);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    private void deliver(VideoFrame frame) {
        for (VideoTrack track : tracks) track.onFrame(frame);
    }

    @Override
    public void dispose() {
        setVideoProcessor(null);
        tracks.clear();
    }
}
