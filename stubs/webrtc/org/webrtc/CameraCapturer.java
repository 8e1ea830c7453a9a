// Stand-in for org.webrtc.CameraCapturer, on the test and run class path only: a real capturer
// opens the camera through EGL textures, which a desktop JVM doesn't have. This one captures a black
// picture: from startCapture to stopCapture it hands a frame of the asked size, at the asked rate, to
// the observer on the capture thread. Switching moves to the enumerator's next camera.
package org.webrtc;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Frames are built in Java rather than read from a camera: startCapture calls
 * onCapturerStarted(true) at once, and each frame wraps the same prefilled black I420 planes (Y
 * 16, U and V 128) with rotation 0.
 */
abstract class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String cameraName;
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private Future<?> capture;

    /**
     * eventsHandler is ignored here, while the library's capturer reports camera opening, first
     * frame and closing to it.
     */
    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        helper = surfaceTextureHelper;
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capture != null) return;
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        ByteBuffer y = filled(width * height, 16);
        ByteBuffer u = filled(chromaSize, 128);
        ByteBuffer v = filled(chromaSize, 128);
        observer.onCapturerStarted(true);
        capture = helper.thread.scheduleAtFixedRate(() -> {
            VideoFrame frame = new VideoFrame(
                JavaI420Buffer.wrap(width, height, y, width, u, chromaWidth, v, chromaWidth, null), 0, System.nanoTime());
            observer.onFrameCaptured(frame);
            frame.release();
        }, 0, 1000 / framerate, TimeUnit.MILLISECONDS);
    }

    /** Returns once no frame is being delivered any more. */
    @Override
    public void stopCapture() {
        Future<?> stopped;
        synchronized (this) {
            if (capture == null) return;
            capture.cancel(false);
            capture = null;
            stopped = helper.thread.submit(() -> {});
        }
        try {
            stopped.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
        observer.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        switchCamera(switchEventsHandler, names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(name)) {
            if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("Attempted to switch to unknown camera device " + name);
            return;
        }
        cameraName = name;
        if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(name));
    }

    private static ByteBuffer filled(int size, int value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        buffer.put(bytes).flip();
        return buffer;
    }
}
