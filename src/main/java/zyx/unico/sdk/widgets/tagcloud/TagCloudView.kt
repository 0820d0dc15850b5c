/*
 * Places each adapter item on a unit sphere along a golden spiral. On every layout pass, it turns
 * those points around the vertical axis by angle and projects them onto the view, scaling and
 * ordering children by depth. While the view is attached, a runnable advances angle and requests
 * layout about every 32ms, so the motion comes from repeated layouts. fill rebuilds the children
 * and points together; it runs on setAdapter and on each notifyDataSetChanged from the adapter.
 */
package zyx.unico.sdk.widgets.tagcloud

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** A sphere of item views that turns slowly; items in front are larger and clearer. */
class TagCloudView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var adapter: TagCloudBaseAdapter? = null
    private var speed = 0.5f
    private var angle = 0.0
    /** Each item's place on the unit sphere: x, y, z. */
    private var points = emptyList<DoubleArray>()
    private val turn = object : Runnable {
        override fun run() {
            // At the default speed of 0.5, angle grows by 0.01 radians per tick, roughly 0.3
            // radians a second.
            angle += speed * 0.02
            requestLayout()
            // The runnable reposts itself, and only removeCallbacks in onDetachedFromWindow stops
            // it.
            postOnAnimationDelayed(this, 32)
        }
    }

    fun setScrollSpeed(speed: Float) {
        this.speed = speed
    }

    fun setAdapter(adapter: TagCloudBaseAdapter) {
        this.adapter = adapter
        adapter.setOnDataSetChanged { fill() }
        fill()
    }

    private fun fill() {
        removeAllViews()
        // With no adapter the view is left empty, and onLayout places nothing.
        val a = adapter ?: return
        val n = a.getCount()
        points = (0 until n).map { i ->
            // spread evenly over the sphere (golden spiral)
            val phi = acos(1 - 2 * (i + 0.5) / n)
            // Each item turns about 10.17 radians further around the axis than the one before,
            // which keeps neighbours apart.
            val theta = PI * (1 + sqrt(5.0)) * i
            doubleArrayOf(cos(theta) * sin(phi), sin(theta) * sin(phi), cos(phi))
        }
        for (i in 0 until n) addView(a.createItemView(context, i, this))
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with no limit, so each takes its natural size whatever this view's
        // size is.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The radius is 80% of half the smaller side; for example, a 500x400 view gives 160px.
        val radius = min(r - l, b - t) / 2.0 * 0.8
        val cx = (r - l) / 2.0
        val cy = (b - t) / 2.0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A child with no matching point is skipped and left where it was.
            val p = points.getOrNull(i) ?: continue
            // turn around the vertical axis
            val x = p[0] * cos(angle) + p[2] * sin(angle)
            // This is a rotation about the y axis, so y stays the same and only x and z change.
            val z = -p[0] * sin(angle) + p[2] * cos(angle)
            // Maps z from -1..1 to a depth of 0..1.
            val depth = ((z + 1) / 2).toFloat()
            val left = (cx + x * radius - child.measuredWidth / 2).toInt()
            val top = (cy + p[1] * radius - child.measuredHeight / 2).toInt()
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            // Scale runs from 0.6 at the back to 1.0 at the front.
            child.scaleX = 0.6f + 0.4f * depth
            child.scaleY = child.scaleX
            // Front items get a higher z, so they draw over the back ones.
            child.z = depth
            adapter?.getPageView(child, i, depth)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postOnAnimation(turn)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}
