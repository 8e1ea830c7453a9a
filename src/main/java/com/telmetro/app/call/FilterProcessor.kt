package com.telmetro.app.call

import android.graphics.PointF
import java.nio.ByteBuffer
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame
import org.webrtc.VideoProcessor
import org.webrtc.VideoSink
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * `FilterProcessor` is a [VideoProcessor] that runs captured camera frames through a look
 * pipeline:
 *
 * 1. **Beauty** ([BeautySettings]) — skin retouching whose skin mask is derived per frame from the
 *    UV chroma distribution and the face box, so only skin-tone pixels are smoothed/brightened (the
 *    rest of the frame is untouched).
 * 2. **Makeup** ([Makeup]) — lipstick and blush painted over tracked face landmarks.
 * 3. **Filter color grade** ([VideoFilter]) — global Y/U/V curves run last so a colour grade tints
 *    the finished, made-up image.
 *
 * Every stage stays in `I420`, so any enabled combo costs **one** I420→I420 round trip per frame,
 * and with everything off ([Look.isPlain]) frames are forwarded untouched.
 *
 * Per-frame scratch is allocated lazily and then reused; with everything off nothing is allocated
 * at all.
 *
 * Threading: `onFrameCaptured` runs on WebRTC's capture thread while [setSink] and the
 * [filter]/[makeup]/[beauty] setters may be called from another thread, so [sink] and [look] are
 * handed over via `@Volatile` and all processing happens on the capture thread.
 */
class FilterProcessor : VideoProcessor {

    /** The active stylistic colour grade; replaces [look] in a single assignment. */
    var filter: VideoFilter
        get() = look.filter
        set(value) { look = Look(value, look.makeup, look.beauty) }

    /** The active makeup (lipstick + blush). */
    var makeup: Makeup
        get() = look.makeup
        set(value) { look = Look(look.filter, value, look.beauty) }

    /** The active beauty settings, stored normalized. */
    var beauty: BeautySettings
        get() = look.beauty
        set(value) { look = Look(look.filter, look.makeup, value.normalized()) }

    /**
     * Read once into a local per frame, so a concurrent setSink takes effect from the next frame
     * and cannot null the sink mid-frame.
     */
    @Volatile
    private var sink: VideoSink? = null

    /** Immutable snapshot of the active filter, makeup and beauty settings plus their derived tables. */
    private class Look(val filter: VideoFilter, val makeup: Makeup, val beauty: BeautySettings) {
        /** Derived once per combination, never per frame. */
        val tables: Tables? = Tables.forFilter(filter)
        /** Brightness LUT, derived once here rather than per frame. Null unless beauty is on and brightening. */
        val brightnessLut: ByteArray? = if (beauty.enabled && beauty.brightness > 0) {
            // Brightness 100 gives gamma 0.75, so entry 64 maps to about 90. Entries 0 and 255
            // always map to themselves; only midtones lift.
            val gamma = 1.0 - beauty.brightness * MAX_BRIGHTNESS_GAMMA / 100.0
            ByteArray(256) { i -> (255.0 * (i / 255.0).pow(gamma)).roundToInt().coerceIn(0, 255).toByte() }
        } else null

        /**
         * Only this state forwards frames unconverted; any one active stage costs the full I420
         * copy-in and copy-out.
         */
        val isPlain: Boolean
            get() = filter == VideoFilter.NONE && !makeup.active && !beauty.enabled
    }

    /** Per-plane colour-grade LUTs of a [VideoFilter]; a null plane is left unchanged. */
    private class Tables(val y: ByteArray?, val u: ByteArray?, val v: ByteArray?) {
        companion object {
            fun forFilter(filter: VideoFilter): Tables? = when (filter) {
                VideoFilter.NONE -> null
                VideoFilter.SOFT -> Tables(
                    lut { 22 + it * 0.9 },
                    lut { 128 + (it - 128) * 0.88 - 2 },
                    lut { 128 + (it - 128) * 0.88 + 5 },
                )
                VideoFilter.ROSY -> Tables(lut { it * 1.03 + 6 }, lut { it - 3 }, lut { it + 9 })
                VideoFilter.PEACH -> Tables(lut { it * 1.03 + 5 }, lut { it - 8 }, lut { it + 7 })
                VideoFilter.BRIGHT -> Tables(lut { it * 1.08 + 14 }, null, null)
                VideoFilter.WARM -> Tables(null, lut { it - 12 }, lut { it + 12 })
                VideoFilter.COOL -> Tables(null, lut { it + 14 }, lut { it - 10 })
                VideoFilter.VIVID -> Tables(
                    lut { 128 + (it - 128) * 1.12 },
                    lut { 128 + (it - 128) * 1.35 },
                    lut { 128 + (it - 128) * 1.35 },
                )
                VideoFilter.VINTAGE -> Tables(
                    lut { 20 + it * 0.85 },
                    lut { 128 + (it - 128) * 0.7 - 10 },
                    lut { 128 + (it - 128) * 0.7 + 8 },
                )
                // Neutral chroma: luma only.
                VideoFilter.MONO -> Tables(null, lut { 128.0 }, lut { 128.0 })
            }

            /** 256-entry byte LUT from [transform], rounded and clamped to 0..255. */
            private inline fun lut(transform: (Double) -> Double): ByteArray =
                ByteArray(256) { i -> transform(i.toDouble()).roundToInt().coerceIn(0, 255).toByte() }
        }
    }

    /**
     * Each setter replaces the whole snapshot, so the capture thread sees either the old or the
     * new combination, never half of one.
     */
    @Volatile
    private var look = Look(VideoFilter.NONE, Makeup(), BeautySettings())

    private val faces = FaceTracker()

    // Planar I420 working buffers (Y full-res, U/V quarter-res), allocated lazily and reused.
    private var y = ByteArray(0)
    private var u = ByteArray(0)
    private var v = ByteArray(0)

    // Beauty scratch, quarter-res like chroma (skin mask + the luma box blur), allocated together
    // with the chroma planes.
    private var skin = IntArray(0) // per-pixel skin weight 0..256, from chroma distribution × face feather
    private var lumaSmall = IntArray(0)
    private var blurred = IntArray(0)
    private var scratch = IntArray(0)
    private var colWeight = IntArray(0) // face-feather column/row weights, 0..256
    private var rowWeight = IntArray(0)

    // Part-mask scratch, sized to a feature's quarter-res box and grown on demand.
    // `mask` is the hard polygon rasterisation, `maskSoft` the box-blurred version the edge blends.
    private var mask = IntArray(0)
    private var maskSoft = IntArray(0)
    private var maskScratch = IntArray(0)

    // Bounding-box scratch for the per-feature region ops, grown on demand (no per-frame churn).
    private var region = IntArray(0)
    private var regionBlur = IntArray(0)
    private var regionScratch = IntArray(0)

    /** Releases the face tracker. */
    fun release() = faces.close()

    override fun setSink(sink: VideoSink?) { this.sink = sink }

    override fun onFrameCaptured(frame: VideoFrame) {
        val sink = this.sink ?: return
        // Snapshotted once so every stage of this frame uses the same filter, makeup and beauty.
        val look = this.look
        if (look.isPlain) {
            sink.onFrame(frame)
            return
        }

        // A null conversion drops this frame without forwarding it.
        val src = frame.buffer.toI420() ?: return
        try {
            val w = src.width
            val h = src.height
            // Chroma sizes round up for odd dimensions: a width of 641 gives 321 chroma columns.
            val cw = (w + 1) / 2
            val ch = (h + 1) / 2
            ensureCapacity(w * h, cw, ch)

            readPlane(src.dataY, src.strideY, y, w, h)
            readPlane(src.dataU, src.strideU, u, cw, ch)
            readPlane(src.dataV, src.strideV, v, cw, ch)

            // Face tracking is only needed when makeup or beauty is on.
            val tracking = look.makeup.active || look.beauty.enabled
            // Without a detected face, raw is null. Beauty still runs with an all-open face gate,
            // while eyes, teeth and makeup are skipped.
            if (tracking) faces.submit(y, u, v, w, h, frame.rotation)
            val raw = if (tracking) faces.latest() else null

            // Stage 1 — beauty: skin-masked luma retouch + chroma tint.
            if (look.beauty.enabled) {
                // Retouch runs before the brightness LUT, so the skin mask and blur base see
                // unbrightened luma.
                retouchSkin(w, h, cw, ch, look.beauty, raw)
                look.brightnessLut?.let { map(y, w * h, it) }
                // Eyes and teeth ride the face too; both are skipped (cheaply) when off.
                if (raw != null) {
                    if (look.beauty.eyeEnhancement > 0)
                        for (eye in raw.eyes) enhanceEye(eye, look.beauty.eyeEnhancement, w, h, cw, ch)
                    if (look.beauty.teethWhitening > 0)
                        whitenTeeth(raw, look.beauty.teethWhitening, w, h, cw, ch)
                }
            }

            // Stage 2 — makeup, painted onto the beautified luma/chroma.
            if (look.makeup.active && raw != null) applyMakeup(raw, look.makeup, w, h, cw, ch)

            // Stage 3 — colour-grade curves run last, over the finished image.
            look.tables?.let { t ->
                t.y?.let { map(y, w * h, it) }
                t.u?.let { map(u, cw * ch, it) }
                t.v?.let { map(v, cw * ch, it) }
            }

            // A fresh buffer every frame, because the sink may still hold the previous one after
            // onFrame returns.
            val out = JavaI420Buffer.allocate(w, h)
            writePlane(y, w, h, out.dataY, out.strideY)
            writePlane(u, cw, ch, out.dataU, out.strideU)
            writePlane(v, cw, ch, out.dataV, out.strideV)
            val processed = VideoFrame(out, frame.rotation, frame.timestampNs)
            sink.onFrame(processed)
            // Drops only this method's reference; a sink that keeps the frame must have retained
            // it.
            processed.release()
        } finally {
            // Releases the converted copy even when a stage throws; the incoming frame itself is
            // never released here.
            src.release()
        }
    }

    /**
     * Buffers are reallocated only when the size changes. The u size check also drives v and all
     * quarter-res beauty scratch, so those always stay the same length.
     */
    private fun ensureCapacity(ySize: Int, cw: Int, ch: Int) {
        val cSize = cw * ch
        if (y.size != ySize) y = ByteArray(ySize)
        if (u.size != cSize) {
            u = ByteArray(cSize)
            v = ByteArray(cSize)
            // Skin scratch mirrors the chroma planes; reallocated together when resolution changes.
            skin = IntArray(cSize)
            lumaSmall = IntArray(cSize)
            blurred = IntArray(cSize)
            scratch = IntArray(cSize)
        }
        if (colWeight.size != cw) colWeight = IntArray(cw)
        if (rowWeight.size != ch) rowWeight = IntArray(ch)
    }

    // region Beauty

    /**
     * Builds the skin mask from this frame's U/V (a bell centred on skin chroma × the face
     * feather), then smooths, de-blemishes and brightens luma under it and applies the skin-tone
     * chroma shift weighted by the same mask.
     */
    private fun retouchSkin(w: Int, h: Int, cw: Int, ch: Int, beauty: BeautySettings, face: FaceShape?) {
        faceWeights(face, cw, ch)

        // Chroma bell: centred on skin, forgives lighting/skin-tone spread; out of range ≈ 0.
        var any = false
        for (cy in 0 until ch) {
            val ry = rowWeight[cy]
            for (cx in 0 until cw) {
                val i = cy * cw + cx
                // Both weights are 0..256, so the product shifted by 8 stays 0..256 (256 × 256 >>
                // 8 = 256).
                val feather = colWeight[cx] * ry shr 8
                if (feather == 0) {
                    skin[i] = 0
                    continue
                }
                val du = ((u[i].toInt() and 0xFF) - SKIN_U) / SKIN_U_RADIUS
                val dv = ((v[i].toInt() and 0xFF) - SKIN_V) / SKIN_V_RADIUS
                // Full weight while du² + dv² ≤ 0.7 and zero at ≥ 1.3. For example, u = 130 with v
                // on centre gives du = 1, so (1.3 − 1) / 0.6 = 0.5 and a bell of 128.
                val chroma = (1.3f - (du * du + dv * dv)) / 0.6f
                val bell = (chroma.coerceIn(0f, 1f) * 256).toInt()
                skin[i] = bell * feather shr 8
                if (skin[i] > 0) any = true
            }
        }
        // With no skin-weighted sample, the smoothing, glow and tone passes are all skipped. Eyes
        // and teeth do not use this mask.
        if (!any) return

        // Quarter-res luma (2×2 average), box-blurred into the soft base for smoothing/de-blemish.
        val smoothStrength = beauty.skinSmooth * MAX_SMOOTH / 100
        val blemishStrength = beauty.blemishRemoval * 256 / 100
        val glowStrength = beauty.faceGlow * MAX_GLOW / 100
        if (smoothStrength > 0 || blemishStrength > 0) {
            for (cy in 0 until ch) {
                val y0 = cy * 2
                // On odd sizes the last row and column are reused, so the 2×2 average never reads
                // past the plane.
                val r0 = minOf(y0, h - 1) * w
                val r1 = minOf(y0 + 1, h - 1) * w
                for (cx in 0 until cw) {
                    val x0 = cx * 2
                    val a = minOf(x0, w - 1)
                    val b = minOf(x0 + 1, w - 1)
                    lumaSmall[cy * cw + cx] =
                        ((y[r0 + a].toInt() and 0xFF) + (y[r0 + b].toInt() and 0xFF) +
                            (y[r1 + a].toInt() and 0xFF) + (y[r1 + b].toInt() and 0xFF)) shr 2
                }
            }
            boxBlur(lumaSmall, blurred, scratch, cw, ch, SMOOTH_RADIUS)
        }

        // Full-res luma pass: smoothing pulls toward the blur only where the difference is small
        // (below EDGE, so real edges survive); de-blemish pulls dark spots whose difference lies in
        // BLEMISH_MIN..BLEMISH_MAX toward the blur, peaking at BLEMISH_PEAK; glow pushes luma
        // toward GLOW_CURVE. All are weighted by the skin mask.
        if (smoothStrength > 0 || blemishStrength > 0 || glowStrength > 0) {
            for (row in 0 until h) {
                val srow = (row shr 1) * cw
                val yrow = row * w
                for (j in 0 until w) {
                    // Full-res pixel (row, j) reads the quarter-res mask and blur at (row / 2, j /
                    // 2).
                    val si = (j shr 1) + srow
                    val mask = skin[si]
                    if (mask == 0) continue
                    val idx = yrow + j
                    var luma = y[idx].toInt() and 0xFF
                    if (smoothStrength > 0 || blemishStrength > 0) {
                        val diff = blurred[si] - luma
                        val absDiff = abs(diff)
                        // Falls linearly to 0 at EDGE. At full mask and strength 218, absDiff 0
                        // gives 218 and absDiff 15 gives 109.
                        val smooth = if (smoothStrength > 0 && absDiff < EDGE) {
                            mask * smoothStrength / 256 * (EDGE - absDiff) / EDGE
                        } else 0
                        // Only positive diffs qualify, i.e. pixels darker than their blurred
                        // surroundings. diff 12 gives span 128, diff 18 gives 256, and diff 33
                        // gives 128.
                        val blemish = if (blemishStrength > 0 && diff in BLEMISH_MIN..BLEMISH_MAX) {
                            val span = if (diff < BLEMISH_PEAK) (diff - BLEMISH_MIN) * 256 / (BLEMISH_PEAK - BLEMISH_MIN)
                            else (BLEMISH_MAX - diff) * 256 / (BLEMISH_MAX - BLEMISH_PEAK)
                            mask * blemishStrength / 256 * span / 256
                        } else 0
                        // The combined pull is capped at 256, so luma can reach the blur value but
                        // never overshoot it.
                        luma += (smooth + blemish).coerceAtMost(256) * diff / 256
                    }
                    // Works on the already smoothed luma. Dividing by 65536 applies both mask/256
                    // and strength/256.
                    if (glowStrength > 0) luma += (GLOW_CURVE[luma.coerceIn(0, 255)] - luma) * mask * glowStrength / 65536
                    // Clamped here because the passes above work on an unclamped Int.
                    y[idx] = luma.coerceIn(0, 255).toByte()
                }
            }
        }

        // Per-pixel chroma nudge so the "Warm"/"Cool" tint is weighted by how skin-like each pixel
        // is, so the tint never bleeds onto background, furniture, or clothing. Natural's shifts
        // are (0,0): for it we skip the pass entirely.
        val (shiftU, shiftV) = when (beauty.skinTone) {
            SkinTone.NATURAL -> 0 to 0
            // At full skin weight, Warm moves U by −4 and V by +6.
            SkinTone.WARM -> -TONE_MINOR to TONE_MAJOR    // warm: less blue, more red
            SkinTone.COOL -> TONE_MAJOR to -TONE_MINOR    // cool: more blue, less red
        }
        // Natural is skipped entirely, since both of its shifts are zero.
        if (shiftU != 0 || shiftV != 0) {
            for (i in 0 until cw * ch) {
                val s = skin[i]
                if (s == 0) continue
                u[i] = ((u[i].toInt() and 0xFF) + shiftU * s / 256).coerceIn(0, 255).toByte()
                v[i] = ((v[i].toInt() and 0xFF) + shiftV * s / 256).coerceIn(0, 255).toByte()
            }
        }
    }

    /**
     * Quarter-res column/row skin gates from the face box: 256 inside, fading to 0 over a band
     * around its edges. Without a face every weight is 256.
     */
    private fun faceWeights(face: FaceShape?, cw: Int, ch: Int) {
        if (face == null) {
            colWeight.fill(256, 0, cw)
            rowWeight.fill(256, 0, ch)
            return
        }
        feather(colWeight, cw, face.left, face.right)
        feather(rowWeight, ch, face.top, face.bottom)
    }

    /**
     * Face coordinates are used in quarter-res chroma units. For a = 100 and b = 200 the band is
     * 12: the weight is 0 at p ≤ 88, 128 at p = 94, and 256 from 100 through 200.
     */
    private fun feather(out: IntArray, n: Int, a: Float, b: Float) {
        // Feather band: 12% of the span, at least 2 samples.
        val band = max(2f, (b - a) * 0.12f)
        for (i in 0 until n) {
            val p = i + 0.5f
            val f = (min(p - (a - band), b + band - p) / band).coerceIn(0f, 1f)
            out[i] = (f * 256).toInt()
        }
    }

    // endregion

    // region Eyes (high-pass brighten + sharpen)

    /**
     * Local-contrast sharpen plus micro-brighten of one eye, gated by the eye's polygon and
     * feathered by a box blur of the mask. The base is a 3-tap blur over only the eye's small
     * bounding box, so per-feature cost tracks the feature, not the frame. Strength 0 never
     * reaches here.
     */
    private fun enhanceEye(outline: List<PointF>, strength: Int, w: Int, h: Int, cw: Int, ch: Int) {
        val box = bounds(outline, cw, ch, pad = 2) ?: return
        paintMask(outline, box) // mask/maskSoft hold the quarter-res gate for this box

        // The box is in chroma units, so it is doubled to full res and clipped to the frame for
        // odd sizes.
        val x0 = box.left * 2
        val y0 = box.top * 2
        val rw = minOf(box.width * 2, w - x0)
        val rh = minOf(box.height * 2, h - y0)
        // Eyes smaller than 3 full-res pixels on a side are left untouched.
        if (rw < 3 || rh < 3) return
        val needed = rw * rh
        // The three region arrays only grow, and always together.
        if (region.size < needed) {
            region = IntArray(needed)
            regionBlur = IntArray(needed)
            regionScratch = IntArray(needed)
        }
        for (row in 0 until rh) {
            val base = (y0 + row) * w + x0
            for (j in 0 until rw) region[row * rw + j] = y[base + j].toInt() and 0xFF
        }
        boxBlur(region, regionBlur, regionScratch, rw, rh, 1)
        // Scaled so strength 50 yields the constant itself. 300/256 means the detail gain exceeds
        // 1, and strength 100 doubles it to 600.
        val sharpen = strength * EYE_SHARPEN / 50 // /256
        val brighten = strength * EYE_BRIGHTEN / 50
        for (row in 0 until rh) {
            val srow = (row shr 1) * box.width
            for (j in 0 until rw) {
                // rw ≤ box.width × 2, so j shr 1 always stays within the mask row.
                val mask = maskSoft[(j shr 1) + srow]
                if (mask == 0) continue
                val i = row * rw + j
                val value = region[i]
                // Divided by 255 because the soft mask peaks at 255, not 256.
                val sharpened = value + ((value - regionBlur[i]) * sharpen / 256 + brighten) * mask / 255
                y[(y0 + row) * w + x0 + j] = sharpened.coerceIn(0, 255).toByte()
            }
        }
    }

    // endregion

    // region Teeth (gated chroma-neutralise)

    /**
     * Pulls chroma toward neutral and brightens luma inside the inner-lip opening, but only where
     * the chroma is already close to neutral (|Cb−128| + |Cr−128| ≤ [TEETH_MAX_SATURATION], which
     * red lips fail) and the full-res luma is at least [TEETH_MIN_LUMA]. The mask is feathered by
     * a box blur.
     */
    private fun whitenTeeth(face: FaceShape, strength: Int, w: Int, h: Int, cw: Int, ch: Int) {
        // Box over the inner lip ring (the opening), not the outline: teeth show in the gap.
        val box = bounds(face.innerLips, cw, ch, pad = 0) ?: return
        // The inner-lip box must span at least 2 chroma rows to hold any opening.
        if (box.height < 2) return // a slit mouth has no teeth to find
        paintMask(face.innerLips, box) // soft mask over the opening

        val chroma = strength * TEETH_CHROMA / 50 // /256
        val lift = strength * TEETH_LIGHT / 50
        for (row in 0 until box.height) {
            for (j in 0 until box.width) {
                val mask = maskSoft[row * box.width + j]
                if (mask == 0) continue
                val ci = (box.top + row) * cw + box.left + j
                val cbv = u[ci].toInt() and 0xFF
                val crv = v[ci].toInt() and 0xFF
                // Colour gate: low saturation only, so red lips are never painted.
                if (abs(cbv - 128) + abs(crv - 128) > TEETH_MAX_SATURATION) continue

                // Luma gate: average of the 2×2 full-res block under this chroma sample.
                val ry = (box.top + row) * 2
                val rx = (box.left + j) * 2
                var lumaSum = 0
                var taken = 0
                for (dy in 0 until 2) {
                    val yy = ry + dy
                    if (yy >= h) continue
                    for (dx in 0 until 2) {
                        val xx = rx + dx
                        if (xx >= w) continue
                        lumaSum += y[yy * w + xx].toInt() and 0xFF
                        taken++
                    }
                }
                if (taken == 0 || lumaSum / taken < TEETH_MIN_LUMA) continue

                // Chroma is pulled toward 128, the neutral U/V value.
                u[ci] = blend(u[ci], 128, mask * chroma / 255)
                v[ci] = blend(v[ci], 128, mask * chroma / 255)
                for (dy in 0 until 2) {
                    val yy = ry + dy
                    if (yy >= h) continue
                    for (dx in 0 until 2) {
                        val xx = rx + dx
                        if (xx >= w) continue
                        val li = yy * w + xx
                        val luma = y[li].toInt() and 0xFF
                        y[li] = max(luma, min(TEETH_MAX_LUMA, luma + lift * mask / 255)).toByte()
                    }
                }
            }
        }
    }

    // endregion

    // region Makeup

    private fun applyMakeup(face: FaceShape, makeup: Makeup, w: Int, h: Int, cw: Int, ch: Int) {
        makeup.lipstick.rgb?.let { paintLips(face, it, w, h, cw, ch) }
        if (makeup.blush) paintBlush(face, cw, ch)
    }

    /**
     * Pulls chroma toward the lipstick RGB with mask alpha. Mask is the lip polygon minus the
     * inner-mouth polygon, softened by a one-pass box blur so the edges ramp instead of stepping.
     */
    private fun paintLips(face: FaceShape, rgb: Int, w: Int, h: Int, cw: Int, ch: Int) {
        // Padding lets the blurred mask ramp down outside the lip outline rather than being cut at
        // the box edge.
        val box = bounds(face.outerLips, cw, ch, pad = 2) ?: return
        if (box.width < 3 || box.height < 2) return
        // The inner mouth is punched out, so only the lip ring is tinted.
        paintMask(face.outerLips, box, hole = face.innerLips)

        val r = (rgb shr 16 and 0xFF).toDouble()
        val g = (rgb shr 8 and 0xFF).toDouble()
        val b = (rgb and 0xFF).toDouble()
        // Red 0xFF0000 gives Y 76, Cb 85 and Cr 256; blend clamps the result back to 255.
        val yTarget = (0.299 * r + 0.587 * g + 0.114 * b).roundToInt()
        // BT.601 full-range RGB→YCbCr.
        val cbTarget = (128.0 - 0.169 * r - 0.331 * g + b * 0.5).roundToInt()
        val crTarget = (128.0 + r * 0.5 - g * 0.419 - b * 0.081).roundToInt()

        for (row in 0 until box.height) {
            for (j in 0 until box.width) {
                val mask = maskSoft[row * box.width + j]
                if (mask == 0) continue
                // At full mask 255 the alpha is 175, about 68% of the way to the lipstick chroma.
                val alpha = mask * LIP_OPACITY / 255
                val ci = (box.top + row) * cw + box.left + j
                u[ci] = blend(u[ci], cbTarget, alpha)
                v[ci] = blend(v[ci], crTarget, alpha)
                // Luma follows at reduced weight, halfway toward the lipstick's luma.
                val ry = (box.top + row) * 2
                val rx = (box.left + j) * 2
                for (dy in 0 until 2) {
                    val yy = ry + dy
                    if (yy >= h) continue
                    for (dx in 0 until 2) {
                        val xx = rx + dx
                        if (xx >= w) continue
                        val yi = yy * w + xx
                        // Luma gets 3/4 of the chroma alpha, and its target is the midpoint of the
                        // current and lipstick luma.
                        y[yi] = blend(y[yi], ((y[yi].toInt() and 0xFF) + yTarget) / 2, alpha * 3 / 4)
                    }
                }
            }
        }
    }

    /** Rose circle on each cheek, radial falloff toward the rim. */
    private fun paintBlush(face: FaceShape, cw: Int, ch: Int) {
        // Cheek centres and radius are in chroma units. Cheeks under 2 samples in radius are
        // skipped.
        val radius = face.cheekRadius
        if (radius < 2f) return
        for (cheek in face.cheeks) {
            val x0 = (cheek.x - radius).toInt().coerceAtLeast(0)
            val x1 = (cheek.x + radius).toInt().coerceAtMost(cw - 1)
            val y0 = (cheek.y - radius).toInt().coerceAtLeast(0)
            val y1 = (cheek.y + radius).toInt().coerceAtMost(ch - 1)
            for (py in y0..y1) {
                for (px in x0..x1) {
                    val d = sqrt((px - cheek.x).pow(2) + (py - cheek.y).pow(2)) / radius
                    if (d >= 1f) continue
                    // Quadratic falloff: the centre gets 105 and half the radius gets 26.
                    val alpha = ((1f - d) * (1f - d) * BLUSH_OPACITY).toInt()
                    val ci = py * cw + px
                    u[ci] = blend(u[ci], BLUSH_U, alpha)
                    v[ci] = blend(v[ci], BLUSH_V, alpha)
                }
            }
        }
    }

    private class Box(val left: Int, val top: Int, val width: Int, val height: Int)

    /** Padded, frame-clamped quarter-res bounding box of [points]; null for degenerate polygons. */
    private fun bounds(points: List<PointF>, cw: Int, ch: Int, pad: Int): Box? {
        /**
         * Fewer than 3 points cannot enclose an area.
         */
        if (points.size < 3) return null
        val left = (points.minOf { it.x } - pad).toInt().coerceIn(0, cw - 1)
        val right = (points.maxOf { it.x } + pad).toInt().coerceIn(0, cw - 1)
        val top = (points.minOf { it.y } - pad).toInt().coerceIn(0, ch - 1)
        val bottom = (points.maxOf { it.y } + pad).toInt().coerceIn(0, ch - 1)
        val width = right - left + 1
        val height = bottom - top + 1
        /**
         * Boxes narrower than 2 chroma columns are treated as degenerate.
         */
        return if (width < 2 || height < 1) null else Box(left, top, width, height)
    }

    /** Rasterises [outline] (minus [hole]) into `mask` then box-blurs into `maskSoft`. */
    private fun paintMask(outline: List<PointF>, box: Box, hole: List<PointF> = emptyList()) {
        val needed = box.width * box.height
        // The three mask arrays only grow, and always together.
        if (mask.size < needed) {
            mask = IntArray(needed)
            maskSoft = IntArray(needed)
            maskScratch = IntArray(needed)
        }
        // Only the first width × height entries are cleared and used; the tail may hold stale data
        // from a larger box.
        mask.fill(0, 0, needed)
        fillPolygon(outline, 255, box)
        // The hole must be filled after the outline, because it overwrites with 0.
        if (hole.size >= 3) fillPolygon(hole, 0, box)
        boxBlur(mask, maskSoft, maskScratch, box.width, box.height, 1)
    }

    /** Scanline polygon fill in the box's local coordinates (pixel centres at +0.5). */
    private fun fillPolygon(points: List<PointF>, value: Int, box: Box) {
        if (points.size < 3) return
        val xs = FloatArray(points.size)
        for (row in 0 until box.height) {
            val cy = box.top + row + 0.5f
            var n = 0
            var prev = points.size - 1
            for (i in points.indices) {
                val a = points[prev]
                val b = points[i]
                // This half-open crossing test skips horizontal edges, so the division below never
                // divides by zero. A vertex shared by two edges is also counted once, which keeps
                // crossings paired.
                if ((a.y <= cy && b.y > cy) || (b.y <= cy && a.y > cy)) {
                    xs[n++] = a.x + (cy - a.y) / (b.y - a.y) * (b.x - a.x)
                }
                prev = i
            }
            // Crossings are paired left to right (even-odd rule), so nested or self-overlapping
            // shapes alternate in and out.
            if (n < 2) continue
            xs.sort(0, n)
            var k = 0
            while (k + 1 < n) {
                // A pixel is filled only when its centre lies between the two crossings, clipped
                // to the box.
                val xa = (ceil(xs[k] - 0.5f - box.left).toInt()).coerceAtLeast(0)
                val xb = (floor(xs[k + 1] - 0.5f - box.left).toInt()).coerceAtMost(box.width - 1)
                for (x in xa..xb) mask[row * box.width + x] = value
                k += 2
            }
        }
    }

    // endregion

    override fun onCapturerStarted(success: Boolean) = Unit
    override fun onCapturerStopped() = Unit

    private companion object {
        /** Skin colour centre in I420 U/V. */
        const val SKIN_U = 102f
        const val SKIN_V = 152f
        /** Bell half-widths around the skin centre. */
        const val SKIN_U_RADIUS = 28f
        const val SKIN_V_RADIUS = 24f
        /** Skin-tone chroma shifts (scaled by the skin weight /256) for the Warm/Cool tones. */
        const val TONE_MAJOR = 6
        const val TONE_MINOR = 4
        /** Box-blur radius of the quarter-res luma base (7×7 taps). */
        const val SMOOTH_RADIUS = 3
        /** Smoothing ceiling (/256) at skinSmooth 100. */
        const val MAX_SMOOTH = 218
        /** Luma difference from the blur at and above which no smoothing is applied, keeping edges. */
        const val EDGE = 30
        /** Glow ceiling (/256) at faceGlow 100. */
        const val MAX_GLOW = 128
        /** Blemish difference curve: rises from MIN to PEAK, falls back to 0 at MAX. */
        const val BLEMISH_MIN = 6
        const val BLEMISH_MAX = 48
        const val BLEMISH_PEAK = 18
        /**
         * Brightens midtones most: 128 maps to about 149, while 0 and 255 are fixed.
         */
        val GLOW_CURVE = IntArray(256) { (255.0 * (it / 255.0).pow(0.78)).roundToInt() }
        /** Eye sharpen (/256) and luma lift at strength 50. */
        const val EYE_SHARPEN = 300
        const val EYE_BRIGHTEN = 6
        /** Teeth: chroma pull (/256) and luma lift at strength 50, luma gate/cap and chroma cap. */
        const val TEETH_CHROMA = 140
        const val TEETH_LIGHT = 8
        const val TEETH_MIN_LUMA = 100
        const val TEETH_MAX_LUMA = 225
        const val TEETH_MAX_SATURATION = 40
        /** Lipstick peak opacity (/256) at full mask. */
        const val LIP_OPACITY = 175
        /** Blush peak alpha (/256) at the centre. */
        const val BLUSH_OPACITY = 105f
        /** Blush colour as U/V. */
        const val BLUSH_U = 119
        const val BLUSH_V = 182
        /** Brightness 100 maps to gamma 1 − MAX_BRIGHTNESS_GAMMA. */
        const val MAX_BRIGHTNESS_GAMMA = 0.25

        // region Pixel ops

        /** Copies a strided plane into a tightly packed array. */
        fun readPlane(src: ByteBuffer, stride: Int, dst: ByteArray, width: Int, height: Int) {
            // A duplicate moves its own position, leaving the frame buffer's position and limit as
            // they were. Row offsets count from index 0.
            val buffer = src.duplicate()
            for (row in 0 until height) {
                buffer.position(row * stride)
                buffer.get(dst, row * width, width)
            }
        }

        /** Copies a tightly packed array into a strided plane. */
        fun writePlane(src: ByteArray, width: Int, height: Int, dst: ByteBuffer, stride: Int) {
            val buffer = dst.duplicate()
            for (row in 0 until height) {
                buffer.position(row * stride)
                buffer.put(src, row * width, width)
            }
        }

        /** Applies a byte→byte LUT to the first [length] samples of a plane. */
        fun map(plane: ByteArray, length: Int, table: ByteArray) {
            // Masked to 0..255 so bytes above 127 index the table correctly instead of going
            // negative.
            for (i in 0 until length) plane[i] = table[plane[i].toInt() and 0xFF]
        }

        /** Moves [value] toward [target] by [alpha256]/256, clamped to 0..255. */
        fun blend(value: Byte, target: Int, alpha256: Int): Byte {
            val current = value.toInt() and 0xFF
            // Integer division truncates toward zero. blend(100, 200, 64) gives 125, and alpha 256
            // lands exactly on the target.
            return (current + (target - current) * alpha256 / 256).coerceIn(0, 255).toByte()
        }

        /** Separable box blur of radius [r] with clamped edges: rows into [tmp], then columns into [dst]. */
        fun boxBlur(src: IntArray, dst: IntArray, tmp: IntArray, w: Int, h: Int, r: Int) {
            // Each output is a sliding sum over 2r + 1 taps with edge samples repeated. With r =
            // 1, the row [10, 20, 30] starts with (10 + 10 + 20) / 3 = 13.
            val taps = r * 2 + 1
            for (row in 0 until h) {
                val base = row * w
                var sum = 0
                for (k in -r..r) sum += src[k.coerceIn(0, w - 1) + base]
                for (x in 0 until w) {
                    tmp[base + x] = sum / taps
                    // Adds the entering sample and drops the leaving one, keeping the cost per
                    // pixel constant whatever the radius.
                    sum += src[min(x + r + 1, w - 1) + base] - src[max(x - r, 0) + base]
                }
            }
            for (col in 0 until w) {
                var sum = 0
                for (k in -r..r) sum += tmp[k.coerceIn(0, h - 1) * w + col]
                for (row in 0 until h) {
                    dst[row * w + col] = sum / taps
                    sum += tmp[min(row + r + 1, h - 1) * w + col] - tmp[max(row - r, 0) * w + col]
                }
            }
        }

        // endregion
    }
}
