// Stand-in for org.webrtc.Camera2Capturer, on the test and run class path only (see CameraCapturer):
// what the real Camera2Enumerator creates for a camera it lists.
package org.webrtc;

import android.content.Context;

public class Camera2Capturer extends CameraCapturer {
    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        super(cameraName, eventsHandler, new Camera2Enumerator(context));
    }
}
