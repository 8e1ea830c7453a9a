package com.telmetro.app.ui.reels

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * Writes an MP4 at [outPath] holding the video track of [videoPath] and the audio track of
 * [audioPath], the audio cut at [durationUs] microseconds. Throws when an input lacks its track
 * or muxing fails.
 */
fun muxVideoWithAudio(videoPath: String, audioPath: String, outPath: String, durationUs: Long) {
    val video = MediaExtractor().apply { setDataSource(videoPath) }
    val audio = MediaExtractor().apply { setDataSource(audioPath) }
    val muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    try {
        val videoIn = video.trackOf("video/")
        val audioIn = audio.trackOf("audio/")
        val videoOut = muxer.addTrack(video.getTrackFormat(videoIn))
        val audioOut = muxer.addTrack(audio.getTrackFormat(audioIn))
        muxer.start()
        video.copyTrack(videoIn, muxer, videoOut, Long.MAX_VALUE)
        audio.copyTrack(audioIn, muxer, audioOut, durationUs)
        muxer.stop()
    } finally {
        muxer.release()
        video.release()
        audio.release()
    }
}

private fun MediaExtractor.trackOf(mimePrefix: String): Int = (0 until trackCount).first {
    getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true
}

/** Copies the samples of [track] up to [untilUs] into [outTrack] of [muxer]. */
private fun MediaExtractor.copyTrack(track: Int, muxer: MediaMuxer, outTrack: Int, untilUs: Long) {
    selectTrack(track)
    val format = getTrackFormat(track)
    val size = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 2 shl 20
    val buffer = ByteBuffer.allocate(size)
    val info = MediaCodec.BufferInfo()
    while (true) {
        val read = readSampleData(buffer, 0)
        if (read < 0 || sampleTime > untilUs) break
        val flags = if (sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
        info.set(0, read, sampleTime, flags)
        muxer.writeSampleData(outTrack, buffer, info)
        advance()
    }
}
