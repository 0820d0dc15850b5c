package app.config

import android.content.Context
import android.graphics.Bitmap
import zyx.unico.sdk.tools.Util

/**
 * Blurs bitmaps off the main thread: each is first shrunk by the scale of [setSize], then box
 * blurred [passes] times.
 */
class BlurHelper private constructor(private val passes: Int) {
    private var width = 0
    private var height = 0
    private var scale = 1
    @Volatile
    private var released = false

    companion object {
        fun create(context: Context, passes: Int) = BlurHelper(passes.coerceAtLeast(1))
    }

    /** The size of the bitmaps to come and how much to shrink them before blurring. */
    fun setSize(width: Int, height: Int, scale: Int) {
        this.width = width
        this.height = height
        this.scale = scale.coerceAtLeast(1)
    }

    /** Blurs [bitmap] by [radius] px (of the shrunk bitmap); [callback] runs on a worker thread. */
    fun blur(bitmap: Bitmap, radius: Float, callback: (Bitmap?) -> Unit) {
        Util.runOnBackground {
            val w = ((if (width > 0) width else bitmap.width) / scale).coerceAtLeast(1)
            val h = ((if (height > 0) height else bitmap.height) / scale).coerceAtLeast(1)
            val small = Bitmap.createScaledBitmap(bitmap, w, h, true)
            val pixels = IntArray(w * h)
            small.getPixels(pixels, 0, w, 0, 0, w, h)
            repeat(passes) { boxBlur(pixels, w, h, radius.toInt().coerceAtLeast(1)) }
            if (!released) callback(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888))
        }
    }

    /** Ends the blurs: a blur still running hands nothing on. */
    fun release() {
        released = true
    }

    /** Averages each pixel with its neighbours up to [r] away, first along rows, then columns. */
    private fun boxBlur(p: IntArray, w: Int, h: Int, r: Int) {
        val out = IntArray(p.size)
        for (horizontal in listOf(true, false)) {
            val lines = if (horizontal) h else w
            val length = if (horizontal) w else h
            for (line in 0 until lines) {
                for (i in 0 until length) {
                    var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                    for (k in maxOf(0, i - r)..minOf(length - 1, i + r)) {
                        val c = p[if (horizontal) line * w + k else k * w + line]
                        a += c ushr 24; red += c shr 16 and 0xFF; g += c shr 8 and 0xFF; b += c and 0xFF; n++
                    }
                    out[if (horizontal) line * w + i else i * w + line] = (a / n shl 24) or (red / n shl 16) or (g / n shl 8) or (b / n)
                }
            }
            out.copyInto(p)
        }
    }
}
