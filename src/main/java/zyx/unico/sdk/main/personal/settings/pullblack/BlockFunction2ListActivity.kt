/*
 * Shows the current user's blacklist as a paged, pull-to-refresh list and keeps it current.
 * BlacklistViewModel does the loading; its loading state drives the refresh spinner and its
 * pagingData is passed to BlacklistAdapter. The adapter reports taps through one listener: an
 * unblock tap asks for confirmation before calling viewModel.unblock, and an avatar tap opens the
 * user's profile. A local broadcast receiver passes block and unblock events to the view model. It
 * is registered in initViews and unregistered in onDestroy.
 */
package zyx.unico.sdk.main.personal.settings.pullblack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.hiquan.R
import app.base.BaseActivity
import app.base.isLoading
import app.dialog.CommonDialog
import app.track.ClickTracker
import app.databinding.BlacklistBinding
import pa.blacklist.BlacklistAdapter
import app.blacklist.BlacklistViewModel
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util

class BlockFunction2ListActivity : BaseActivity() {
    private val binding: BlacklistBinding by lazy { BlacklistBinding.inflate(layoutInflater) }
    private val viewModel: BlacklistViewModel by lazy { ViewModelProvider(this).get(BlacklistViewModel::class.java) }
    private val adapter: BlacklistAdapter by lazy { BlacklistAdapter() }
    private val receiver: BlackStatusReceiver by lazy { BlackStatusReceiver() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 初始化数据
        reload()

        // 初始化页面布局
        initViews()

        // 监听数据
        viewModel.loading.observe(this) { binding.refresh.isRefreshing = isLoading(it) }
        // Each emission goes straight to the adapter, so both the first load and later refreshes
        // appear through this observer.
        viewModel.pagingData.observe(this) { adapter.submitData(it) }
    }

    override fun onDestroy() {
        binding.refresh.setOnRefreshListener(null)
        // Both registration and unregistration go through the application context, so they reach
        // the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(Util.appContext()).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun initViews() {
        binding.toolbar.binding.title.text = "黑名单"
        binding.refresh.setColorSchemeResources(R.color.pull_refresh)
        binding.refresh.setOnRefreshListener {
            // The pull-gesture spinner is cleared at once, and the loading observer then shows or
            // hides it from the view model's real state.
            binding.refresh.isRefreshing = false
            reload()
        }
        binding.recycler.layoutManager = LinearLayoutManager(binding.recycler.context)
        // With no item animator, list items change without animation.
        binding.recycler.itemAnimator = null
        binding.recycler.adapter = adapter
        adapter.setListener { action, tag -> handleAdapterListener(action, tag) }

        val broadcastManager = LocalBroadcastManager.getInstance(Util.appContext())
        // One receiver is registered under two filters, and onReceive tells the two events apart
        // by intent action.
        broadcastManager.registerReceiver(receiver, IntentFilter("actionBlackCancelUser"))
        broadcastManager.registerReceiver(receiver, IntentFilter("actionBlackUser"))
    }

    private fun reload() {
        viewModel.loadData(true)
    }

    private fun handleAdapterListener(action: String, tag: Any?) {
        // Any action string other than these two is ignored.
        when (action) {
            "item_clear_blacked_click" -> {
                val bean = tag as BlackListBean.ContentBean
                CommonDialog.Builder(this)
                    .setMessage(getString(R.string.unblock_tip))
                    .setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                    }
                    .setPositiveButton(getString(R.string.remove)) { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                        // The unblock call takes the current user's roomNo and the blocked
                        // member's id, both as strings.
                        viewModel.unblock(Util.currentUser().roomNo.toString(), bean.memberId.toString())
                    }
                    .create().show()
            }
            "item_avatar_click" -> {
                val bean = tag as BlackListBean.ContentBean
                UserInfoActivity.start(this, bean.memberId)
            }
        }
    }

    private inner class BlackStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "actionBlackCancelUser" -> {
                    // If the extra is missing, memberId is 0 and the view model receives "0".
                    val memberId = intent.getIntExtra("memberId", 0)
                    viewModel.onMemberUnblocked(memberId.toString())
                }
                "actionBlackUser" -> {
                    val memberId = intent.getIntExtra("memberId", 0)
                    val blackUserString = intent.getStringExtra("blackUserBean")
                    // If the JSON cannot be parsed into a ContentBean, the event is dropped and
                    // the list is left unchanged.
                    val blackUserBean = Util.parseBean(blackUserString, BlackListBean.ContentBean::class.java) ?: return
                    viewModel.onMemberBlocked(memberId.toString(), blackUserBean)
                }
            }
        }
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, BlockFunction2ListActivity::class.java))
        }
    }
}
