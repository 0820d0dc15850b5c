/*
 * Shows a female member's heart level, her daily free chat-ups and the ones she has left today. It
 * observes the shared todayJallaLix data and then asks for a load.
 */
package zyx.unico.sdk.main.personal.heartlevel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityGirlHeartLevelBinding
import com.hiquan.R
import pa.jallalix.JallaLixManager

/** A female member's heart level (心动等级): the free chat-ups it gives her each day, and those left today. */
class GirlHeartLevelActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, GirlHeartLevelActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityGirlHeartLevelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        JallaLixManager.todayJallaLix.observe(this) {
            // A null value shows 0 in every line.
            binding.levelText.text = getString(R.string.heart_level_, it?.heartLevel ?: 0)
            binding.freeText.text = getString(R.string.heart_level_free_, it?.dailyFreeCount ?: 0)
            binding.todayText.text = getString(R.string.chatup_today_, it?.freeJallaLixCount ?: 0)
        }
        // Loading after the observer is set means the result reaches this screen.
        JallaLixManager.loadTodayJallaLix()
    }
}
