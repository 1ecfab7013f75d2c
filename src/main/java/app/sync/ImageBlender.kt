/*
 * Recolours PNG and JPEG image bytes for a non-light blend theme and caches the re-encoded result.
 * applyBlend filters by debug flag, mode, MIME type and theme, and then checks blendCache. On a
 * miss it asks isBlendCandidate, which uses measureBitmap to get a downscaled copy plus the
 * original dimensions and analyze to compute colour statistics from that copy. Only candidates are
 * decoded at full size, rewritten pixel by pixel, compressed back into the same format and stored
 * under a key built from path, theme, theme version and algorithm tag. The cache is shared by all
 * callers and is only touched inside blocks synchronized on itself.
 */
package app.sync

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import tw.zallevia.voler.cores.EpubImageBlendTheme

object ImageBlender {

    // Cache key: "blend:{path}|theme:{themeKey}|tv:{theme_version}|alg:2"
    val blendCache = LruCache<String, ByteArray>(300)

    /**
     * Analyse/transform the image bytes according to blend mode.
     *
     * Only images that pass [isBlendCandidate] are recoloured; results are cached in [blendCache].
     *
     * @param logicalPath  Raw path used for cache key.
     * @param bytes        Raw image bytes.
     * @param mimeType     Resolved MIME type of [bytes].
     * @param blendMode    "blend" or anything else — only "blend" triggers processing.
     * @param blendTheme   Desired blend theme name; determines which palette to apply.
     * @param themeVersion Theme version included in the cache key; "0" when null.
     * @param debugEnabled Must be true for any processing to happen.
     * @return transformed bytes, or [bytes] unchanged if no action is needed.
     */
    fun applyBlend(
        logicalPath: String,
        bytes: ByteArray,
        mimeType: String,
        blendMode: String?,
        blendTheme: String?,
        themeVersion: String?,
        debugEnabled: Boolean
    ): ByteArray {
        // Mode is trimmed and lowercased, so " Blend " matches; the theme below is lowercased but
        // not trimmed, so " dark" maps to LIGHT.
        val mode = blendMode?.trim()?.lowercase()
        if (!debugEnabled || mode != "blend" || (mimeType != "image/png" && mimeType != "image/jpeg")) {
            return bytes
        }

        val theme = when (blendTheme?.lowercase()) {
            "dark" -> EpubImageBlendTheme.DARK
            "gray" -> EpubImageBlendTheme.GRAY
            "warm", "yellowing" -> EpubImageBlendTheme.YELLOWING
            else -> EpubImageBlendTheme.LIGHT
        }
        // LIGHT returns the input untouched before any cache lookup or decode, and null or unknown
        // theme names map to LIGHT as well.
        if (theme == EpubImageBlendTheme.LIGHT) return bytes

        val keyTheme = theme.rawValue
        val keyTv = themeVersion ?: "0"
        // For example, path "a/b.png" with DARK and a null version gives "blend:a/b.png|theme:"
        // plus DARK's key plus "|tv:0|alg:2". A new theme version or alg tag makes older entries
        // unreachable, and they age out by LRU order.
        val cacheKey = "blend:$logicalPath|theme:$keyTheme|tv:$keyTv|alg:2"

        // The lookup and the later put are separate locked sections, so two threads can both miss
        // and process the same key; the second put replaces the first.
        synchronized(blendCache) {
            blendCache.get(cacheKey)?.let { return it }
        }

        // The cache check comes first so that a hit skips this analysis, which decodes the image
        // itself.
        if (!isBlendCandidate(bytes, mimeType)) return bytes

        val opts = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return bytes
        // getPixels and setPixels need a mutable bitmap, so an immutable decode is copied and the
        // original is recycled at once.
        val bitmap = if (decoded.isMutable) decoded else decoded.copy(Bitmap.Config.ARGB_8888, true).also { decoded.recycle() }

        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Alpha is kept as it is for every pixel; only the RGB channels go through the theme
        // mapping.
        for (i in pixels.indices) {
            val color = pixels[i]
            val a = (color ushr 24) and 0xFF
            val r = (color ushr 16) and 0xFF
            val g = (color ushr 8) and 0xFF
            val b = color and 0xFF
            val (nr, ng, nb) = when (theme) {
                EpubImageBlendTheme.LIGHT -> Triple(r, g, b)
                // YELLOWING scales each channel by a fixed factor; a white pixel (255,255,255)
                // passes 249.0, 241.0 and 227.0 to toChannel.
                EpubImageBlendTheme.YELLOWING -> Triple(
                    toChannel(r * 249.0 / 255.0),
                    toChannel(g * 241.0 / 255.0),
                    toChannel(b * 227.0 / 255.0)
                )
                EpubImageBlendTheme.GRAY -> transform(r, g, b, grayPalette)
                EpubImageBlendTheme.DARK -> transform(r, g, b, darkPalette)
            }
            // Repacking into ARGB relies on nr, ng and nb lying in 0..255, since larger values
            // would spill bits into the neighbouring channel.
            pixels[i] = (a shl 24) or (nr shl 16) or (ng shl 8) or nb
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        val processed = ByteArrayOutputStream().use { stream ->
            val format = if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            // PNG compression ignores quality, while JPEG is re-encoded at 95.
            val quality = if (mimeType == "image/png") 100 else 95
            if (!bitmap.compress(format, quality, stream)) return bytes
            stream.toByteArray()
        }
        bitmap.recycle()

        if (processed !== bytes) {
            synchronized(blendCache) {
                blendCache.put(cacheKey, processed)
            }
        }
        return processed
    }

    // The reading themes' page and text colours (the viewer page's gray and dark themes): white
    // paper takes the page colour and black ink the text colour.
    private val grayPalette = intArrayOf(0x5a5a5c, 0xeeeeee)
    private val darkPalette = intArrayOf(0x121212, 0xcccccc)

    /** A channel value rounded and kept within 0..255. */
    private fun toChannel(value: Double): Int = value.roundToInt().coerceIn(0, 255)

    /** Maps the pixel's luma from black..white onto the palette's ink..paper colours. */
    private fun transform(r: Int, g: Int, b: Int, palette: IntArray): Triple<Int, Int, Int> {
        val luma = (0.2126 * r + 0.7152 * g + 0.0722 * b) / 255.0
        fun channel(shift: Int): Int {
            val paper = (palette[0] shr shift) and 0xFF
            val ink = (palette[1] shr shift) and 0xFF
            return toChannel(ink + (paper - ink) * luma)
        }
        return Triple(channel(16), channel(8), channel(0))
    }

    // ── Blend candidate detection ──────────────────────────────────────────
    //
    // Features are extracted from a downscaled copy of the bitmap (max side 64 px).
    // An image qualifies if any of three rules matches:
    //   G1 – small image (≤ 120 000 px or both sides ≤ 420) with few highly saturated pixels
    //   G2 – nearly all pixels low-chroma and almost no highly saturated pixels
    //   G3 – few broad colours, low saturation and enough luma edges

    private data class ImageStats(
        val colorfulRatio: Double,
        val avgSaturation: Double,
        val highSaturationRatio: Double,
        val uniqueBroadColors: Int,
        val flatRatio: Double
    )

    /**
     * Tries rules G1, G2 and G3 in order on a 64 px copy, and the first one that holds returns
     * true. A failed decode, or analyze returning null because no pixel is visible, yields false.
     */
    private fun isBlendCandidate(bytes: ByteArray, mimeType: String): Boolean {
        if (mimeType != "image/png" && mimeType != "image/jpeg") {
            return false
        }
        val info = measureBitmap(bytes) ?: return false
        val stats = analyze(info.first).also { info.first.recycle() } ?: return false
        /**
         * Area uses the original dimensions, not the copy's. For example, 300×350 = 105 000 passes
         * the area test, and 400×400 = 160 000 fails it but still qualifies because both sides are
         * at most 420.
         */
        val area = info.second.first * info.second.second

        // G1 ── small image
        if (area <= 120_000 || (info.second.first <= 420 && info.second.second <= 420)) {
            if (stats.highSaturationRatio <= 0.12) return true
        }

        // G2 ── almost entirely low-chroma content
        if (stats.colorfulRatio >= 0.95 && stats.highSaturationRatio <= 0.03) return true

        // G3 ── fallback AND-chain
        return stats.uniqueBroadColors <= 32 &&
            stats.avgSaturation <= 0.15 &&
            stats.highSaturationRatio <= 0.08 &&
            stats.flatRatio >= 0.06
    }

    /**
     * Returns the small analysis bitmap paired with the original (width, height), or null if the
     * bounds can't be read or decoding fails. The caller owns the returned bitmap.
     */
    private fun measureBitmap(bytes: ByteArray): Pair<Bitmap, Pair<Int, Int>>? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val w = bounds.outWidth
        val h = bounds.outHeight
        if (w <= 0 || h <= 0) return null

        val opts = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null

        // inSampleSize doubles until both sampled sides are at most 64. For 1000×600 the steps are
        // 2 → 500×300, 4 → 250×150, 8 → 125×75 and 16 → 62×37, so it ends at 16.
        val sample = BitmapFactory.Options().apply {
            var inSampleSize = 1
            val maxDim = 64
            var currentWidth = opts.outWidth
            var currentHeight = opts.outHeight
            while (currentWidth > maxDim || currentHeight > maxDim) {
                inSampleSize *= 2
                currentWidth = opts.outWidth / inSampleSize
                currentHeight = opts.outHeight / inSampleSize
            }
            this.inSampleSize = max(1, inSampleSize)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val small = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, sample) ?: return null
        val w2 = small.width
        val h2 = small.height
        val maxSide = max(w2, h2)
        // The decoder may not sample by exactly the requested factor, so a side above 64 is scaled
        // down to fit, keeping the aspect ratio and at least 1 px per side.
        if (maxSide <= 64) return small to (w to h)
        val scale = 64f / maxSide.toFloat()
        val nw = max(1, (w2 * scale).roundToInt())
        val nh = max(1, (h2 * scale).roundToInt())
        val resized = Bitmap.createScaledBitmap(small, nw, nh, true)
        // createScaledBitmap can return the same instance, so the source is recycled only when a
        // distinct bitmap came back.
        if (resized !== small) small.recycle()
        return resized to (w to h)
    }

    /**
     * Computes every ratio over pixels with alpha of at least 13, and returns null when there are
     * none.
     */
    private fun analyze(bitmap: Bitmap): ImageStats? {
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) return null
        val total = w * h
        val pixels = IntArray(total)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

        var validCount = 0
        var colorfulCount = 0
        var highSatCount = 0
        val colorBuckets = HashSet<Int>(total / 2)
        val lumaValues = DoubleArray(total)
        var saturationSum = 0.0

        for (i in pixels.indices) {
            val c = pixels[i]
            val a = (c ushr 24) and 0xFF
            // Skipped pixels leave their lumaValues entry at 0.0, and the edge pass below still
            // compares neighbours against that value.
            if (a < 13) continue

            val r = (c ushr 16) and 0xFF
            val g = (c ushr 8) and 0xFF
            val b = c and 0xFF

            val rr = r / 255.0
            val gg = g / 255.0
            val bb = b / 255.0
            val maxChan = max(r, max(g, b))
            val minChan = min(r, min(g, b))
            val chroma = maxChan - minChan
            if (chroma <= 12) colorfulCount++

            val maxF = max(rr, max(gg, bb))
            val minF = min(rr, min(gg, bb))
            val delta = maxF - minF
            // Saturation is delta over the largest channel; (200,100,100) gives 0.5, which counts
            // as high because it exceeds 0.45.
            val sat = if (maxF == 0.0) 0.0 else delta / maxF
            saturationSum += sat
            if (sat > 0.45) highSatCount++

            val bucket = ((r shr 4) shl 8) or ((g shr 4) shl 4) or (b shr 4)
            colorBuckets.add(bucket)

            // Rec. 709 luma weights applied to channels scaled to 0..1.
            val luma = 0.2126 * rr + 0.7152 * gg + 0.0722 * bb
            lumaValues[i] = luma
            validCount++
        }

        if (validCount <= 0) return null

        var flatComparisons = 0
        var flatChecks = 0
        // Each right and down neighbour pair is checked once, and a pair counts when its luma
        // differs by more than 0.18; G3 needs at least 6% such pairs. A 64×40 bitmap gives 63·40 +
        // 64·39 = 5016 checks.
        if (w > 1 || h > 1) {
            for (y in 0 until h) {
                var x = 0
                while (x < w) {
                    val idx = y * w + x
                    val center = lumaValues[idx]
                    if (x + 1 < w) {
                        val right = lumaValues[idx + 1]
                        if (abs(center - right) > 0.18) flatComparisons++
                        flatChecks++
                    }
                    if (y + 1 < h) {
                        val down = lumaValues[idx + w]
                        if (abs(center - down) > 0.18) flatComparisons++
                        flatChecks++
                    }
                    x++
                }
            }
        }

        // The first three ratios divide by visible pixels only, while flatRatio divides by all
        // neighbour pairs, including transparent ones.
        return ImageStats(
            colorfulRatio = colorfulCount.toDouble() / validCount.toDouble(),
            avgSaturation = saturationSum / validCount.toDouble(),
            highSaturationRatio = highSatCount.toDouble() / validCount.toDouble(),
            uniqueBroadColors = colorBuckets.size,
            flatRatio = if (flatChecks > 0) flatComparisons.toDouble() / flatChecks.toDouble() else 0.0
        )
    }
}
