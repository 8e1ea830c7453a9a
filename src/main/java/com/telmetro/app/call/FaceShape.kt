package com.telmetro.app.call

import android.graphics.PointF

/** Snapshot of facial contours with the time it was taken. */
internal class FaceShape(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
    val outerLips: List<PointF>,
    val innerLips: List<PointF>,
    val eyes: List<List<PointF>>,   // one contour per eye
    val cheeks: List<PointF>,
    val cheekRadius: Float,
    val atMillis: Long,
)
