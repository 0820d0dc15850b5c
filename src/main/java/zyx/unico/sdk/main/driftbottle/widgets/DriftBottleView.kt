/*
 * Shows a clickable animated drift bottle icon that opens ScoopDriftBottleFragment for a given
 * index. The icon starts GONE, and bindItem does not show it, so the caller must call
 * setIconVisible(true) as well as bindItem. bindItem stores the index and a callback and loads the
 * looping animation. When the fragment's callback fires, the icon is set to GONE again and the
 * stored callback runs.
 */
package zyx.unico.sdk.main.driftbottle.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.hiquan.R
import app.config.Analytics
import pa.databinding.DriftBottleBinding
import com.bumptech.glide.request.RequestOptions
import pa.target.AnimatedImageTarget
import zyx.unico.sdk.main.driftbottle.ScoopDriftBottleFragment
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DriftBottleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ConstraintLayout(context,attrs) {
    val viewBinding: DriftBottleBinding = DriftBottleBinding.inflate(LayoutInflater.from(context), this)
    private var index = 0
    private var animationTarget:AnimatedImageTarget? = null
    private var itemClickCallback: () -> Unit = {}

    fun bindItem(index: Int, itemClickBack: () -> Unit) {
        this.index = index
        //无限循环播放
        val target = AnimatedImageTarget(viewBinding.driftBottleIcon, Int.MAX_VALUE)
        animationTarget = target

        // Both placeholder and error use the default icon, so a failed load still leaves a static
        // bottle.
        Glide.with(viewBinding.driftBottleIcon).load("https://static.cdn.example/drift_run.webp")
            .apply(RequestOptions().placeholder(R.mipmap.driftbottle_def_icon).error(
                R.mipmap.driftbottle_def_icon))
            .into(target)
        animationTarget?.start()
        // Until bindItem runs, a click calls the empty default callback, and the index stays 0.
        itemClickCallback = itemClickBack
    }

    fun setIconVisible(visible: Boolean){
        if (visible){
            viewBinding.driftBottleIcon.visibility = View.VISIBLE
        }else{
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used at init and
            // after scooping.
            viewBinding.driftBottleIcon.visibility = View.INVISIBLE
        }
    }

    init {
        viewBinding.driftBottleIcon.visibility = View.GONE
        viewBinding.driftBottleIcon.debounceClick {
            Analytics.track("SCOOP")
            // The lambda given to show first hides the icon with GONE and then notifies the
            // caller.
            ScoopDriftBottleFragment.newInstance(index).show(ViewUtils.findActivity(it)?.supportFragmentManager){
                viewBinding.driftBottleIcon.visibility = View.GONE
                itemClickCallback()
            }
        }
    }

}
