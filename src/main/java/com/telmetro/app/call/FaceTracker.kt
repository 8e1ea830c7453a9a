package com.telmetro.app.call

import android.graphics.PointF
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Async face-contour tracking. [submit] copies a downscaled NV21 frame and hands it to ML Kit;
 * [latest] returns the most recent result. Frames are dropped (never queued) while detection is busy.
 */
internal class FaceTracker {

    @Volatile private var detector: FaceDetector? = null
    private val busy = AtomicBoolean(false)
    @Volatile private var closed = false
    @Volatile private var shape: FaceShape? = null
    private val direct = Executor { it.run() }

    /** Most recent face if fresh enough (else null). */
    fun latest(): FaceShape? {
        val s = shape
        // Shapes older than 600 ms count as absent.
        return if (s != null && System.currentTimeMillis() - s.atMillis < STALE_MS) s else null
    }

    /** Snapshot the planes and kick off detection. */
    fun submit(y: ByteArray, u: ByteArray, v: ByteArray, width: Int, height: Int, rotation: Int) {
        // Both checks run before any copying; a busy detector makes this frame drop rather than
        // queue.
        if (closed || !busy.compareAndSet(false, true)) return
        // Downscale 2x (even dims) to keep the per-frame copy + detection cost low.
        val w = width / 2 and 1.inv()
        val h = height / 2 and 1.inv()
        // busy must be released on every early exit, or all later frames are dropped.
        if (w < 32 || h < 32) { busy.set(false); return }

        // Pack the planes into an NV21 buffer (Y + interleaved VU).
        val chromaWidth = (width + 1) / 2
        // NV21 size is w*h luma plus w*h/2 chroma: 320x240 gives 76800 + 38400 = 115200.
        val nv = ByteArray(w * h + (w / 2) * (h / 2) * 2)
        var p = w * h
        for (row in 0 until h) {
            val src = (row * 2) * width
            val dst = row * w
            // Takes every other luma sample with no averaging.
            for (col in 0 until w) nv[dst + col] = y[src + col * 2]
        }
        for (row in 0 until h / 2) {
            val src = (row * 2) * chromaWidth
            for (col in 0 until w / 2) {
                val i = src + col * 2
                // NV21 stores V before U.
                nv[p++] = v[i]   // V
                nv[p++] = u[i]   // U
            }
        }

        // A throw from client creation or process() must also clear busy.
        runCatching {
            // The detector is created lazily on the first frame that gets this far.
            val det = detector ?: FaceDetection.getClient(
                FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                    .setMinFaceSize(0.15f)
                    .build()
            ).also { detector = it }

            det.process(InputImage.fromByteArray(nv, w, h, rotation, InputImage.IMAGE_FORMAT_NV21))
                .addOnSuccessListener(direct) { faces ->
                    val face = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
                    // Keeps only the largest face by box area; no face clears the shape, so
                    // latest() returns null.
                    shape = face?.let { toShape(it, w, h, rotation) }
                }
                .addOnCompleteListener(direct) { busy.set(false) }
        }.onFailure { busy.set(false) }
    }

    /**
     * An in-flight detection is not awaited; closed only blocks new submits.
     */
    fun close() {
        closed = true
        runCatching { detector?.close() }
    }

    /** Map ML Kit coords (rotated-upright buffer space) back to buffer (pre-rotation) space. */
    private fun toShape(face: Face, w: Int, h: Int, rotation: Int): FaceShape {
        fun PointF.toBuffer(): PointF = when (rotation) {
            90 -> PointF(y, h - 1 - x)
            180 -> PointF(w - 1 - x, h - 1 - y)
            270 -> PointF(w - 1 - y, x)
            else -> PointF(x, y)
        }
        val box = face.boundingBox
        // Rotation can swap corners, so the bounds use min/max of both mapped points.
        val a = PointF(box.left.toFloat(), box.top.toFloat()).toBuffer()
        val b = PointF(box.right.toFloat(), box.bottom.toFloat()).toBuffer()
        // 30% of the box is added on each side: a 100 px box grows to 160 px.
        val px = abs(b.x - a.x) * FACE_PADDING
        val py = abs(b.y - a.y) * FACE_PADDING
        val bx0 = minOf(a.x, b.x) - px; val by0 = minOf(a.y, b.y) - py
        val bx1 = maxOf(a.x, b.x) + px; val by1 = maxOf(a.y, b.y) + py

        // Outer lip outline: upper-lip top edge left→right, then lower-lip bottom edge right→left;
        // skipped if a contour is short.
        val upperLip = contourPoints(face, FaceContour.UPPER_LIP_TOP)
        val lowerLip = contourPoints(face, FaceContour.LOWER_LIP_BOTTOM)
        val lips = if (upperLip.size >= 3 && lowerLip.size >= 3)
            upperLip.sortedBy { it.x } + lowerLip.sortedByDescending { it.x }
        else emptyList()
        // Mouth opening: upper-lip bottom edge left→right, then lower-lip top edge right→left.
        val upperInner = contourPoints(face, FaceContour.UPPER_LIP_BOTTOM)
        val lowerInner = contourPoints(face, FaceContour.LOWER_LIP_TOP)
        val mouth = if (upperInner.size >= 2 && lowerInner.size >= 2)
            upperInner.sortedBy { it.x } + lowerInner.sortedByDescending { it.x }
        else emptyList()
        val leftEye = contourPoints(face, FaceContour.LEFT_EYE)
        val rightEye = contourPoints(face, FaceContour.RIGHT_EYE)
        val eyes = listOf(leftEye, rightEye).filter { it.size >= 3 }
        // Cheek centers: first point of each cheek contour.
        val cheeks = listOfNotNull(
            contourPoints(face, FaceContour.LEFT_CHEEK).firstOrNull(),
            contourPoints(face, FaceContour.RIGHT_CHEEK).firstOrNull(),
        )

        return FaceShape(
            bx0, by0, bx1, by1,
            lips.map { it.toBuffer() },
            mouth.map { it.toBuffer() },
            eyes.map { eye -> eye.map { it.toBuffer() } },
            cheeks.map { it.toBuffer() },
            box.width() * 0.14f,
            System.currentTimeMillis(),
        )
    }

    /**
     * A contour ML Kit did not return yields an empty list.
     */
    private fun contourPoints(face: Face, type: Int): List<PointF> =
        face.getContour(type)?.points ?: emptyList()

    private companion object {
        const val STALE_MS = 600L
        const val FACE_PADDING = 0.30f
    }
}
