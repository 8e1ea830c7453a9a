// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served by Maven Central).
// Only the members FaceTracker calls: process() answering with a Task, and close().
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.util.List;

public interface FaceDetector {
    Task<List<Face>> process(InputImage image);

    void close();
}
