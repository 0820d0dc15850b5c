package zyx.unico.sdk.main.home.beautygirl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityBeautyGirlBinding
import zyx.unico.sdk.tools.Util

/** The heart-throb girls page; opening it records when (the message list's entry row shows that time). */
class BeautyGirlActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityBeautyGirlBinding.inflate(layoutInflater).root)
        Util.saveString("beautyGirlOpenTs", System.currentTimeMillis().toString())
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, BeautyGirlActivity::class.java))
    }
}
