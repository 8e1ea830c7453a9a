// Stand-in for ML Kit's FaceDetection entry point (com.google.mlkit:face-detection and its face model
// are not served by Maven Central). Its detector has no model, so it finds no faces in any image:
// every process() succeeds with an empty list, and the video filters run without face landmarks.
// After close() a detector refuses further images, as ML Kit's does.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.Collections;
import java.util.List;

public class FaceDetection {
    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            private volatile boolean closed;

            @Override
            public Task<List<Face>> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
                return Tasks.forResult(Collections.<Face>emptyList());
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
