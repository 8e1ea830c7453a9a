package com.telmetro.app.call

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

/**
 * Shows a call's video track: a [VideoSink] attached through the manager turns each frame into a
 * bitmap, drawn as an image (no EGL surface needed). Frames that arrive while the last one is still
 * waiting to be drawn are dropped.
 */
@Composable
internal fun CallVideo(manager: CallManager, track: VideoTrack, description: String, modifier: Modifier = Modifier) =
    SinkVideo(track, description, modifier, { manager.attachVideo(track, it) }, { manager.detachVideo(track, it) })

/** A video track drawn frame by frame through the [VideoSink] that [attach] hands on (calls and lives). */
@Composable
internal fun SinkVideo(track: VideoTrack, description: String, modifier: Modifier, attach: (VideoSink) -> Unit, detach: (VideoSink) -> Unit) {
    var image by remember(track) { mutableStateOf<ImageBitmap?>(null) }
    DisposableEffect(track) {
        val busy = AtomicBoolean(false)
        val main = Handler(Looper.getMainLooper())
        val sink = VideoSink { frame ->
            if (busy.compareAndSet(false, true)) {
                val bitmap = frame.toBitmap()
                main.post {
                    image = bitmap.asImageBitmap()
                    busy.set(false)
                }
            }
        }
        attach(sink)
        onDispose { detach(sink) }
    }
    image?.let { Image(it, description, modifier, contentScale = ContentScale.Crop) }
}

/** BT.601 limited-range I420 to ARGB, turned upright by the frame's rotation. */
private fun VideoFrame.toBitmap(): Bitmap {
    val i420 = buffer.toI420()!!
    try {
        val width = i420.width
        val height = i420.height
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = ((i420.dataY.get(row * i420.strideY + col).toInt() and 0xFF) - 16).coerceAtLeast(0) * 298
                val u = (i420.dataU.get(row / 2 * i420.strideU + col / 2).toInt() and 0xFF) - 128
                val v = (i420.dataV.get(row / 2 * i420.strideV + col / 2).toInt() and 0xFF) - 128
                val r = ((y + 409 * v + 128) shr 8).coerceIn(0, 255)
                val g = ((y - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
                val b = ((y + 516 * u + 128) shr 8).coerceIn(0, 255)
                pixels[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        if (rotation == 0) return bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, Matrix().apply { postRotate(rotation.toFloat()) }, false)
    } finally {
        i420.release()
    }
}
