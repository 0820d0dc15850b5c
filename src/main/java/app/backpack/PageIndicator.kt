/*
 * set rebuilds the dots and setCurrent lights one; bindViewPager adds a page listener so the lit
 * dot follows swipes. current outlives rebuilds, so a later set keeps the pick, clamped to the new
 * count.
 */
package app.backpack

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.hiquan.R

/** A row of dots, one per page, the current one lit; hidden while there is a single page. */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var current = 0
    private var pager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = setCurrent(position)
    }

    init {
        gravity = Gravity.CENTER
    }

    fun set(count: Int) {
        removeAllViews()
        // Six dp in pixels, e.g. 18 px at density 3, with half that as margin on each side.
        val size = (6 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply { setBackgroundResource(R.drawable.shape_page_dot) },
                LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        visibility = if (count > 1) VISIBLE else INVISIBLE
        // Clamps the old pick: with count 3 and current 5 it becomes 2; with count 0 it becomes 0.
        setCurrent(current.coerceAtMost(count - 1).coerceAtLeast(0))
    }

    fun setCurrent(position: Int) {
        current = position
        // A position outside the dots lights none of them.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }

    /** Follows [viewPager]'s page; a pager bound before is let go. */
    fun bindViewPager(viewPager: ViewPager) {
        pager?.removeOnPageChangeListener(pageListener)
        pager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
    }
}
