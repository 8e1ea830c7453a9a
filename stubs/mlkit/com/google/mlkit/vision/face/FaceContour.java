// Stand-in for ML Kit's FaceContour (com.google.mlkit:face-detection is not served by Maven Central).
// Only the contour types FaceTracker asks for, with ML Kit's values, and the contour's points.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import java.util.List;

public class FaceContour {
    public static final int LEFT_EYE = 6;
    public static final int RIGHT_EYE = 7;
    public static final int UPPER_LIP_TOP = 8;
    public static final int UPPER_LIP_BOTTOM = 9;
    public static final int LOWER_LIP_TOP = 10;
    public static final int LOWER_LIP_BOTTOM = 11;
    public static final int LEFT_CHEEK = 14;
    public static final int RIGHT_CHEEK = 15;

    private final int type;
    private final List<PointF> points;

    FaceContour(int type, List<PointF> points) {
        this.type = type;
        this.points = points;
    }

    public int getFaceContourType() {
        return type;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
