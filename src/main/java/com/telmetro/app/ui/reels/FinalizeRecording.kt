package com.telmetro.app.ui.reels

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Muxes the recorder's video-only capture with [audioFile] into a single MP4 cache file,
 * then deletes the raw capture. On the main dispatcher it clears [processing] and either
 * passes the final file and the recorded length (at least one second) to [onRecorded],
 * or deletes the output if muxing failed.
 */
suspend fun finalizeRecording(
    context: Context,
    rawFile: File,
    audioFile: File,
    elapsedSeconds: MutableIntState,
    onRecorded: (File, Int) -> Unit,
    processing: MutableState<Boolean>,
) {
    val out = File(context.cacheDir, "reel_final_${System.currentTimeMillis()}.mp4")
    val muxed = try {
        // Duration is passed in microseconds: 12 seconds becomes 12_000_000.
        muxVideoWithAudio(
            rawFile.absolutePath,
            audioFile.absolutePath,
            out.absolutePath,
            elapsedSeconds.intValue.toLong() * 1_000_000L,
        )
        true
    } catch (e: Exception) {
        false
    }
    // The raw capture is deleted whether muxing succeeded or failed.
    rawFile.delete()
    withContext(Dispatchers.Main) {
        processing.value = false
        // A zero-second recording is reported as 1 second; on failure the partial output file is
        // removed.
        if (muxed) onRecorded(out, elapsedSeconds.intValue.coerceAtLeast(1)) else out.delete()
    }
}
