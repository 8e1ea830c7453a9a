// Stand-in for ML Kit's Face (com.google.mlkit:face-detection is not served by Maven Central).
// Only the members FaceTracker reads: the bounding box and a contour by type.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final List<FaceContour> contours;

    Face(Rect boundingBox, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.contours = contours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** The contour of the given type, or null when it was not detected. */
    public FaceContour getContour(int contourType) {
        for (FaceContour contour : contours) {
            if (contour.getFaceContourType() == contourType) return contour;
        }
        return null;
    }
}
