package zyx.unico.sdk.main.driftbottle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityDriftBottleBinding
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The drift-bottle sea: floating bottles; tapping one scoops a bottle. [start]'s source says where it was opened from. */
class DriftBottleActivity : BaseActivity() {
    companion object {
        fun start(context: Context, source: String) =
            context.startActivity(Intent(context, DriftBottleActivity::class.java).putExtra("source", source))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDriftBottleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        listOf(binding.bottle1, binding.bottle2, binding.bottle3).forEachIndexed { index, bottle ->
            bottle.bindItem(index) { binding.hint.text = "捞到了第${index + 1}个漂流瓶" }
            bottle.setIconVisible(true)
        }
    }
}
