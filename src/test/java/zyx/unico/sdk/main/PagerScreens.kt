package zyx.unico.sdk.main

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.base.ViewPagesAdapter
import com.google.android.material.tabs.TabLayout
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The page a pager of made-up-front pages shows now. */
fun ViewPager.shownPage(): View = (adapter as ViewPagesAdapter).pages[currentItem]

/** Taps [view] a second after the last tap, so debounced clicks all count. */
fun tapLater(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
}

/** Taps the tab at [index], as a user switching tabs. */
fun TabLayout.tapTab(index: Int) = tapLater(getTabAt(index)!!.view)
