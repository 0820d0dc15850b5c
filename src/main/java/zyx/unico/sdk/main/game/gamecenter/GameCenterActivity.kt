/*
 * A three-tab game centre screen. start packs the source, target and preselected game type into
 * the intent, and onCreate reads them lazily. It then builds a non-swipeable pager of three
 * fragments and jumps to the requested tab. selectTab keeps the tab backgrounds and the pager
 * position in step. Entering and leaving the game chat room are reported through RoomReporter, and
 * a flag lets the exit report go out at most once.
 */
package zyx.unico.sdk.main.game.gamecenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import app.base.BaseActivity
import app.config.ConfigManager
import app.databinding.ActivityGameCenterBinding
import app.report.RoomReporter
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class GameCenterActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, sourceType: Int, targetId: Int, selectGameType: Int) {
            // A null context makes the call a silent no-op.
            context ?: return

            val starter = Intent(context, GameCenterActivity::class.java)
            starter.putExtra("sourceType", sourceType)
            starter.putExtra("targetId", targetId)
            starter.putExtra("selectGameType", selectGameType)
            context.startActivity(starter)
        }
    }

    private val binding by lazy { ActivityGameCenterBinding.inflate(layoutInflater) }

    /**
     * A missing extra defaults to 0, which opens tab 0 and passes 0 as the source and target.
     */
    private val sourceType by lazy { intent.getIntExtra("sourceType", 0) }
    private val targetId by lazy { intent.getIntExtra("targetId", 0) }
    private val selectGameType by lazy { intent.getIntExtra("selectGameType", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        setContentView(binding.root)

        // Each emitted value is halved and applied to all four sides, so 48 gives 24 on each side.
        ViewUtils.getFitsSysPaddingData().observe(this) {
            val half = it / 2
            binding.fitsSys.setPadding(half, half, half, half)
        }

        binding.back.debounceClick { finish() }

        // A limit of 6 is above the 3 pages, so every page fragment is kept once created. Only the
        // visible one is resumed, and with swiping off the tab buttons are the only way to switch.
        binding.viewPager.offscreenPageLimit = 6
        binding.viewPager.isScrollable = false
        binding.viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 3

            override fun getItem(position: Int) = when (position) {
                0 -> GWKFragment.newInstance()
                // Only the second and third pages receive sourceType and targetId; the first takes
                // no arguments.
                1 -> GZPFragment.newInstance(sourceType, targetId)
                else -> GEggFragment.newInstance(sourceType, targetId)
            }
        }

        binding.tv1.debounceClick { selectTab(0) }
        binding.tv2.debounceClick { selectTab(1) }
        binding.tv3.debounceClick { selectTab(2) }

        // Only 1 and 2 select their own tab; any other value, such as 0 or 3, falls back to tab 0.
        selectTab(when (selectGameType) {
            2 -> 2
            1 -> 1
            else -> 0
        })

        // The same non-empty check guards reportExit, so an exit is only sent for a room whose
        // entry was sent.
        gameChatRoomId?.takeIf { it.isNotEmpty() }?.let { RoomReporter.instance.reportEnter(it) }
    }

    private var isReported = false

    // Runs only once, whichever of finish/onPause/onDestroy comes first.
    private fun reportExit() {
        if (isReported) return
        isReported = true

        gameChatRoomId?.takeIf { it.isNotEmpty() }?.let { RoomReporter.instance.reportExit(it) }
    }

    override fun finish() {
        super.finish()
        reportExit()
    }

    override fun onDestroy() {
        super.onDestroy()
        reportExit()
    }

    override fun onPause() {
        super.onPause()

        // A pause that is not part of finishing, such as going to the background, is not counted
        // as leaving.
        if (isFinishing) {
            reportExit()
        }
    }

    private fun selectTab(index: Int) {
        when (index) {
            0 -> {
                binding.tv1.setBackgroundResource(R.mipmap.game_center_use1)
                binding.tv2.setBackgroundResource(R.mipmap.game_center_unused)
                binding.tv3.setBackgroundResource(R.mipmap.game_center_unused)
                binding.viewPager.setCurrentItem(0, false)
            }
            1 -> {
                binding.tv1.setBackgroundResource(R.mipmap.game_center_unused)
                binding.tv2.setBackgroundResource(R.mipmap.game_center_use2)
                binding.tv3.setBackgroundResource(R.mipmap.game_center_unused)
                binding.viewPager.setCurrentItem(1, false)
            }
            else -> {
                binding.tv1.setBackgroundResource(R.mipmap.game_center_unused)
                binding.tv2.setBackgroundResource(R.mipmap.game_center_unused)
                binding.tv3.setBackgroundResource(R.mipmap.game_center_use3)
                binding.viewPager.setCurrentItem(2, false)
            }
        }
    }

    /**
     * Read once on first access in onCreate, so the enter and exit reports use the same id.
     */
    private val gameChatRoomId: String? by lazy { ConfigManager.instance.getGameChatRoomId() }
}
