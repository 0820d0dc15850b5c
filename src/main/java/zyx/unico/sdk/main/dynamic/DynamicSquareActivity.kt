/*
 * Shows DynamicFragment inside R.id.currentFragment, sliding it in from the bottom, with a back
 * button.
 */
package zyx.unico.sdk.main.dynamic

import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityDynamicSquareBinding
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DynamicSquareActivity : BaseActivity() {

    private val binding by lazy { ActivityDynamicSquareBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The same bottom slide pair is used for enter, exit, pop enter and pop exit.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.anims_slide_in_bottom, R.anim.anims_slide_out_bottom, R.anim.anims_slide_in_bottom, R.anim.anims_slide_out_bottom)
            .replace(R.id.currentFragment, DynamicFragment()).commit()

        // The back button acts like the system back press.
        binding.ivBack.debounceClick { onBackPressed() }
    }
}
