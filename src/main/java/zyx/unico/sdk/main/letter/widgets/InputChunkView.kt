/*
 * Draws three grey dots and, after start, brightens one at a time. step moves lit through 0, 1 and
 * 2 and reposts itself every 400 ms; onDetachedFromWindow removes it.
 */
package zyx.unico.sdk.main.letter.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** "Typing" dots: three dots lighting up in turn once started, until the view leaves the screen. */
class InputChunkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF999999.toInt() }
    private var lit = -1
    private val step = object : Runnable {
        override fun run() {
            lit = (lit + 1) % 3
            invalidate()
            postDelayed(this, 400)
        }
    }

    fun start() {
        removeCallbacks(step)
        // Resetting to -1 makes the first posted step light dot 0, and removing the pending step
        // first keeps a second loop from running.
        lit = -1
        post(step)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(step)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 4f
        for (i in 0 until 3) {
            paint.alpha = if (i == lit) 255 else 90
            // With a width of 120 and a height of 40, r is 10 and the centres fall at 10, 60 and
            // 110.
            canvas.drawCircle(r + i * (width - 2 * r) / 2, height / 2f, r, paint)
        }
    }
}
