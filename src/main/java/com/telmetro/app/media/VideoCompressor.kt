/*
 * Shrinks a video by decoding its video track straight onto an encoder's input surface, muxing the
 * re-encoded H.264 output into a temporary MP4, and then copying the audio samples over unchanged.
 * compress runs on the IO dispatcher, turns any exception thrown by transcode into a failure, and
 * keeps the result only when it is non-empty and smaller than the input. transcode owns the
 * extractor, both codecs, the surface and the muxer, and releases them in nested finally blocks.
 * The muxer starts only once the encoder reports its output format, so no sample is written before
 * that point.
 */
package com.telmetro.app.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Makes a picked video smaller before upload: the video track is re-encoded as H.264 at a lower
 * bit rate (same size and frame rate), the audio track is copied as it is.
 */
object VideoCompressor {
    /**
     * Encoder bit rate in bits per second; any source at or below it is not transcoded.
     */
    private const val TARGET_BIT_RATE = 2_000_000
    /**
     * How long each dequeue call waits, in microseconds, before giving up for that pass.
     */
    private const val TIMEOUT_US = 10_000L

    /** The compressed copy in the cache, or null when it would not be smaller or can't be made. */
    suspend fun compress(context: Context, input: File): File? = withContext(Dispatchers.IO) {
        // The file is created up front so that every failure path can delete it.
        val output = File.createTempFile("compressed", ".mp4", context.cacheDir)
        val done = runCatching { transcode(input, output) }.getOrDefault(false)
        // The range 1 until input.length() rejects both an empty output and one that is no
        // smaller: for a 10,000,000-byte input, a 10,000,000-byte output is deleted and null is
        // returned.
        if (done && output.length() in 1 until input.length()) output else {
            output.delete()
            null
        }
    }

    private fun transcode(input: File, output: File): Boolean {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(input.path)
            val formats = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
            val videoTrack = formats.indexOfFirst { it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
            val audioTrack = formats.indexOfFirst { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
            if (videoTrack < 0) return false
            val source = formats[videoTrack]
            // Duration is in microseconds, and 0 when the format does not report it.
            val durationUs = if (source.containsKey(MediaFormat.KEY_DURATION)) source.getLong(MediaFormat.KEY_DURATION) else 0L
            // A stored bit rate wins; with neither a bit rate nor a duration, Long.MAX_VALUE
            // forces a transcode.
            val bitRate = when {
                source.containsKey(MediaFormat.KEY_BIT_RATE) -> source.getInteger(MediaFormat.KEY_BIT_RATE).toLong()
                // Estimated from the file size: 15,000,000 bytes over 30,000,000 µs gives
                // 15,000,000 × 8 × 1,000,000 / 30,000,000 = 4,000,000 bps, which is above the
                // target.
                durationUs > 0 -> input.length() * 8 * 1_000_000 / durationUs
                else -> Long.MAX_VALUE
            }
            // Already at or below the target: re-encoding would not make it smaller.
            if (bitRate <= TARGET_BIT_RATE) return false

            val target = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                source.getInteger(MediaFormat.KEY_WIDTH),
                source.getInteger(MediaFormat.KEY_HEIGHT),
            ).apply {
                // Surface colour format makes the encoder take frames from an input surface
                // instead of from byte buffers.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BIT_RATE)
                // Keeps the source frame rate, falling back to 30 when the source does not report
                // one.
                setInteger(
                    MediaFormat.KEY_FRAME_RATE,
                    if (source.containsKey(MediaFormat.KEY_FRAME_RATE)) source.getInteger(MediaFormat.KEY_FRAME_RATE) else 30,
                )
                // Requests a key frame every 2 seconds.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
            }
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(target, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            val surface = encoder.createInputSurface()
            encoder.start()
            // The decoder draws each frame straight onto the encoder's input surface.
            val decoder = MediaCodec.createDecoderByType(source.getString(MediaFormat.KEY_MIME)!!)
            // Passing the surface here makes the decoder's output buffers render onto the
            // encoder's input.
            decoder.configure(source, surface, null, 0)
            decoder.start()
            val muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Must be set before the muxer starts; the re-encoded frames themselves stay
            // unrotated.
            if (source.containsKey(MediaFormat.KEY_ROTATION)) muxer.setOrientationHint(source.getInteger(MediaFormat.KEY_ROTATION))
            try {
                extractor.selectTrack(videoTrack)
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                var decoderDone = false
                var muxVideo = -1
                var muxAudio = -1
                // Each pass feeds one sample to the decoder, drains one decoder buffer and one
                // encoder buffer; only the encoder's end-of-stream flag ends the loop.
                while (true) {
                    if (!inputDone) {
                        val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                        if (index >= 0) {
                            val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                            // A negative size means the track is exhausted, so end of stream is
                            // queued instead of data.
                            if (size < 0) {
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    if (!decoderDone) {
                        val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                        if (index >= 0) {
                            // Rendering true pushes the frame to the encoder's surface; empty
                            // buffers are released without rendering.
                            decoder.releaseOutputBuffer(index, info.size > 0)
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                // With surface input, end of stream reaches the encoder this way
                                // rather than through a queued buffer.
                                encoder.signalEndOfInputStream()
                                decoderDone = true
                            }
                        }
                    }
                    val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                    // Reported once before the first data buffer; every track must be added here,
                    // because a started muxer accepts no new tracks.
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        muxVideo = muxer.addTrack(encoder.outputFormat)
                        if (audioTrack >= 0) muxAudio = muxer.addTrack(formats[audioTrack])
                        muxer.start()
                    } else if (index >= 0) {
                        // Codec config data is dropped from the samples; the muxer already has it
                        // from encoder.outputFormat.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                        if (info.size > 0 && muxVideo >= 0) muxer.writeSampleData(muxVideo, encoder.getOutputBuffer(index)!!, info)
                        encoder.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
                // Audio is copied only after all the video is written, reread from the start, with
                // sync samples marked as key frames.
                if (muxAudio >= 0) {
                    extractor.unselectTrack(videoTrack)
                    extractor.selectTrack(audioTrack)
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                    // 1 shl 20 gives a 1,048,576-byte buffer, reused for every audio sample.
                    val buffer = ByteBuffer.allocate(1 shl 20)
                    while (true) {
                        val size = extractor.readSampleData(buffer, 0)
                        if (size < 0) break
                        val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                        info.set(0, size, extractor.sampleTime, flags)
                        muxer.writeSampleData(muxAudio, buffer, info)
                        extractor.advance()
                    }
                }
                // stop throws when the muxer never started, and compress then treats the run as
                // failed.
                muxer.stop()
                return muxVideo >= 0
            } finally {
                // A stop that throws must not skip the releases that follow.
                runCatching { decoder.stop() }
                decoder.release()
                runCatching { encoder.stop() }
                encoder.release()
                surface.release()
                muxer.release()
            }
        } finally {
            // Runs even when the codecs were never created, such as when the file has no video
            // track.
            extractor.release()
        }
    }
}
