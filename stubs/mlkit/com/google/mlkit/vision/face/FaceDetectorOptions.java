// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection is not served by Maven
// Central). Only the settings FaceTracker makes, with ML Kit's constant values.
package com.google.mlkit.vision.face;

/**
 * Options are only stored: FaceDetection.getClient ignores them, so no setting here changes what
 * its detector finds.
 */
public class FaceDetectorOptions {
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;

    final int performanceMode;
    final int contourMode;
    final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, int contourMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.contourMode = contourMode;
        this.minFaceSize = minFaceSize;
    }

    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int contourMode = 1;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, contourMode, minFaceSize);
        }
    }
}
