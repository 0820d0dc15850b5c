/*
 * Builds three pages (basic, video and chat prices) in a tabbed pager. Each page has its own
 * title, status line and raise and lower buttons. The buttons call PriceViewModel's change
 * methods, and the current prices and load states come back through LiveData observed by this
 * activity. The three loads start once all pages and observers are in place.
 */
package zyx.unico.sdk.main.price

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import app.base.BaseActivity
import app.base.LoadState
import app.base.ViewPagesAdapter
import app.databinding.ActivityPriceSettingBinding
import app.databinding.PricePageBinding
import app.pricing.PriceViewModel
import app.pricing.TabStyler
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** A female member's prices: basic, video and chat, each raised or lowered along the server's list. */
class PriceSettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, PriceSettingActivity::class.java))
    }

    /**
     * This ViewModel is scoped to this activity.
     */
    private val viewModel by viewModels<PriceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPriceSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        // Each lambda gets true from the raise button and false from lower, and passes this
        // activity along with that flag to the matching change call.
        val basic = page(R.string.price_basic_desc, viewModel.basicStatus) { viewModel.changeBasicVideoPrice(this, it) }
        val video = page(R.string.price_video_desc, viewModel.videoStatus) { viewModel.changeVideoPrice(this, it) }
        val chat = page(R.string.price_chat_desc, viewModel.chatStatus) { viewModel.changeChatPrice(this, it) }
        // A null info shows 0. For example, nowVideoPe 30 is formatted into price_per_minute as
        // 30.
        viewModel.basicInfo.observe(this) { basic.price.text = getString(R.string.price_per_minute, it?.nowVideoPe ?: 0) }
        viewModel.videoInfo.observe(this) { video.price.text = getString(R.string.price_per_minute, it?.nowVideoPe ?: 0) }
        viewModel.chatInfo.observe(this) { chat.price.text = getString(R.string.price_per_message, it?.nowChatPe ?: 0) }
        // A limit of 2 keeps all three pages alive, whichever tab is selected.
        binding.pricePager.offscreenPageLimit = 2
        binding.pricePager.adapter = ViewPagesAdapter(listOf(basic.root, video.root, chat.root))
        TabStyler().setupTabs(binding.priceTabs, binding.pricePager, listOf(R.string.price_basic, R.string.price_video, R.string.price_chat))
        // The loads are started last, after every observer is registered.
        viewModel.loadBasicInfo()
        viewModel.loadVideoInfo()
        viewModel.loadChatInfo()
    }

    /** One price's page: what it is, its status, and the two buttons that change it. */
    private fun page(title: Int, status: LiveData<LoadState>, change: (raise: Boolean) -> Unit): PricePageBinding {
        val page = PricePageBinding.inflate(layoutInflater)
        page.title.setText(title)
        // Raise passes true and lower passes false to the page's change function.
        page.raise.debounceClick { change(true) }
        page.lower.debounceClick { change(false) }
        // Every state other than LOADING and FAILURE clears the status text.
        status.observe(this) {
            page.status.text = when (it) {
                LoadState.LOADING -> getString(R.string.loading)
                LoadState.FAILURE -> getString(R.string.load_failed)
                else -> ""
            }
        }
        return page
    }
}
