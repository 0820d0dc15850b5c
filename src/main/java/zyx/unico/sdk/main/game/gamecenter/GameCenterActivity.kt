package zyx.unico.sdk.main.game.gamecenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.base.BaseActivity
import com.hiquan.R

/**
 * The game center, plainest form until the first-commit screen comes in: it names the game asked
 * for ([start]'s selectGameType: 1 Loot, 2 egg smashing, else the golden miner).
 */
class GameCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val game = when (intent.getIntExtra("selectGameType", 0)) {
            1 -> R.string.game_loot
            2 -> R.string.game_egg
            else -> R.string.game_golden_miner
        }
        setContentView(TextView(this).apply { setText(game) })
    }

    companion object {
        fun start(context: Context?, sourceType: Int, targetId: Int, selectGameType: Int) {
            context ?: return
            context.startActivity(
                Intent(context, GameCenterActivity::class.java)
                    .putExtra("sourceType", sourceType)
                    .putExtra("targetId", targetId)
                    .putExtra("selectGameType", selectGameType)
            )
        }
    }
}
