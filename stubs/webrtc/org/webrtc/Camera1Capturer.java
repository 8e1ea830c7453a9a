// Stand-in for org.webrtc.Camera1Capturer, on the test and run class path only (see CameraCapturer):
// what the real Camera1Enumerator creates for a camera it lists.
package org.webrtc;

public class Camera1Capturer extends CameraCapturer {
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, new Camera1Enumerator(captureToTexture));
    }
}
