/*
 * Shows the details screen for one dynamic item, driven by DynamicDetailsViewModel, whose list is
 * fed into DynamicDetailsAdapter. The caller hands the item over through a static companion field.
 * The activity reads that field once and uses its dynamicId to build the view model. Adapter
 * clicks arrive as string keys at one listener, which opens menus, input screens, chat flows and
 * profile pages. Scroll and lifecycle callbacks pause and resume the first fully visible
 * VideoHolder. Local broadcasts for new comments and likes are fed back into the view model, and a
 * successful delete broadcasts the removal and closes the screen.
 */
package zyx.unico.sdk.main.dynamic.details

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.base.BaseActivity
import app.base.ThemeSettings
import app.base.isLoading
import app.jallalix.JallalixDialog
import app.jallalix.JallalixTracker
import app.comment.CommentSender
import app.databinding.DynamicDetailsBinding
import app.dialog.MenuDialog
import app.dialog.CommonDialog
import app.dynamic.DetailsViewModelFactory
import app.dynamic.DynamicDetailsAdapter
import app.dynamic.DynamicDetailsViewModel
import app.dynamic.VideoHolder
import app.recycler.EmptyObserver
import app.track.ClickTracker
import com.hiquan.R
import zyx.unico.sdk.basic.InputActivity
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.bean.DynamicPraise
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

class DynamicDetailsActivity : BaseActivity() {
    companion object {
        /**
         * Process-wide slot written by startDetails and read once by each new activity through the
         * lazy bean property, so it holds whichever item was started last.
         */
        private var sharedBean: DynamicItemBean? = null

        fun startDetails(
            activity: BaseActivity,
            transitionView: View,
            dynamicBean: DynamicItemBean,
            reenterCallback: (BaseActivity, Int, Intent?, Boolean) -> Unit = { _, _, _, _ -> }
        ) {
            // The item travels through the static field, not through intent extras. The field must
            // therefore be set before the activity is created, and a second call before the first
            // activity reads it replaces the item.
            sharedBean = dynamicBean
            activity.startActivity(Intent(activity, DynamicDetailsActivity::class.java))
        }
    }

    /**
     * Captured on first access in onCreate, so later startDetails calls do not change the item
     * shown by an already running screen.
     */
    private val bean by lazy { sharedBean }
    private val binding by lazy { DynamicDetailsBinding.inflate(layoutInflater) }
    private val detailsFactory by lazy {
        // Falls back to id 0 when no item was handed over, for example when the static slot is
        // null.
        DetailsViewModelFactory(bean?.dynamicId ?: 0)
    }

    private val viewModel: DynamicDetailsViewModel by viewModels { detailsFactory }
    /**
     * The VideoHolder last chosen by updatePlayingItem. It is paused on any scroll and in onPause,
     * resumed in onResume, and released in onDestroy.
     */
    private var currentPlayer: VideoHolder? = null

    /**
     * Created and registered in initViews, and unregistered in onDestroy.
     */
    private var dataObserver: EmptyObserver? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // With a LinearLayoutManager the range is the first and last completely
                    // visible positions, for example [2, 4]. Any other manager yields [0, 0].
                    val range = when (val layoutManager = recyclerView.layoutManager) {
                        is LinearLayoutManager -> intArrayOf(
                            layoutManager.findFirstCompletelyVisibleItemPosition(),
                            layoutManager.findLastCompletelyVisibleItemPosition()
                        )

                        else -> IntArray(2)
                    }
                    updatePlayingItem(range)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Any movement pauses playback. Playback only restarts once scrolling goes idle and
            // updatePlayingItem picks a holder again.
            currentPlayer?.pause()
        }
    }
    private val receiver by lazy { DetailsReceiver(this) }

    private val adapter by lazy { DynamicDetailsAdapter() }

    /**
     * Routes every adapter event by its string key, and unknown keys are ignored. Cases written
     * with `as? ... ?: return` skip a payload of the wrong type, while the plain `as` casts throw
     * ClassCastException on a mismatch.
     */
    private fun handleAdapterListener(key: String, data: Any?) {
        when (key) {
            "DETAILS_HEAD_CLICK" -> {
                openUserHome(data as? DynamicItemBean ?: return)
            }

            "CHAT_UP_CLICK" -> {
                startChat(data as DynamicItemBean)
            }

            "LETTER_CLICK" -> {
                val bean = data as DynamicItemBean
                ConversationActivity.start(this, bean.memberId, bean.nickName ?: "")
            }

            "DETAILS_VIDEO_CLICK" -> {
                // The payload is the clicked view itself, whose tag playVideo reads as the item.
                playVideo(data as View)
            }

            "DETAILS_HEAD_CHILD_CLICK" -> {
                openCommentUserHome(data as? DynamicComment ?: return)
            }

            "DETAILS_COMMENT_CLICK" -> {
                showCommentInput(data as? DynamicItemBean ?: return)
            }

            "DETAILS_COMMENT_REPLY_CLICK" -> {
                showReplyInput(data as? DynamicComment ?: return)
            }

            "DETAILS_PRIASE_CLICK" -> {
                // For praise clicks the payload is the member id as an Int.
                openUserHomeById(data as Int)
            }

            "DETAILS_COMMENT_DELETE_ONLONGCLICK" -> {
                showCommentMenu(data as DynamicComment)
            }

            "DETAILS_LIKE_CLICK" -> {
                likeDynamic(data as? DynamicItemBean ?: return)
            }

            "DETAILS_MORE_MENU_CLICK" -> {
                showDynamicMenu(data as DynamicItemBean)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!ThemeSettings.isScreenshotAllowed()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window while the theme
            // setting disallows them.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(binding.root)
        // The item is set before refreshDetails so that the first load already has it.
        bean?.let { viewModel.setBean(it) }
        initViews()
        refreshDetails()
        // Empty lists are not submitted, so the adapter keeps its previous rows when a load
        // returns nothing.
        viewModel.dataFlow().observe(this) { if (it.size > 0) adapter.submitList(it) }
        viewModel.loading.observe(this) { state ->
            binding.refreshLayout.isRefreshing = isLoading(state)
        }
        binding.imgDynamicDetailsBack.debounceClick {
            onBackPressed()
        }
        // One receiver is registered under two filters, and the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(Util.appContext()).registerReceiver(receiver, IntentFilter("actionDynamicComment"))
        LocalBroadcastManager.getInstance(Util.appContext()).registerReceiver(receiver, IntentFilter("actionDynamicDetailsLike"))
    }

    override fun onDestroy() {
        // Detaching the adapter, listener, observer, receiver and scroll listener here drops every
        // path by which list or broadcast callbacks could reach this activity after destruction.
        binding.recyclerView.adapter = null
        adapter.setListener(null)
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        binding.refreshLayout.setOnRefreshListener(null)
        LocalBroadcastManager.getInstance(Util.appContext()).unregisterReceiver(receiver)
        binding.recyclerView.removeOnScrollListener(scrollListener)
        currentPlayer?.release()
        super.onDestroy()
    }

    override fun onPause() {
        currentPlayer?.pause()
        super.onPause()
    }

    override fun onResume() {
        // Picks the currently visible video again before resuming, so currentPlayer may switch to
        // a different holder than the one paused in onPause.
        updateVisibleItems()
        currentPlayer?.resume()
        super.onResume()
    }

    private fun initViews() {
        val recyclerView = binding.recyclerView
        dataObserver = EmptyObserver(recyclerView)

        binding.refreshLayout.setColorSchemeResources(R.color.pull_refresh)
        binding.refreshLayout.setOnRefreshListener {
            refreshDetails()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context)
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = adapter
        dataObserver?.let { adapter.registerAdapterDataObserver(it) }
        adapter.setListener(::handleAdapterListener)
        binding.recyclerView.addOnScrollListener(scrollListener)
    }

    private fun showCommentMenu(comment: DynamicComment) {
        // Only the comment's author gets the menu; a long press on anyone else's comment does
        // nothing.
        if (comment.memberId == Util.currentUser().id) {
            MenuDialog.Builder(this).apply {
                addItem("删除") { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    viewModel.deleteComment(comment, comment.dynamicId)
                }

                addItem("取消") { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                }.create().show()
            }
        }
    }

    private fun showDynamicMenu(bean: DynamicItemBean) {
        MenuDialog.Builder(this).apply {
            // Exactly one of delete or report is added, depending on whether the current user owns
            // the item, and cancel is always added last.
            if (bean.memberId == Util.currentUser().id) {
                addItem("删除") { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    showDeleteDialog(bean.dynamicId)
                }
            }

            if (bean.memberId != Util.currentUser().id) {
                addItem("举报") { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    ReportActivity.start(this@DynamicDetailsActivity, 1, bean.dynamicId)
                }
            }

            addItem("取消") { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
            }.create().show()
        }
    }

    private fun playVideo(view: View) {
        // The view's tag must hold a DynamicItemBean. The method returns quietly if the view has
        // no localVideoView child or the item has no image entry.
        val item = view.tag as DynamicItemBean
        val localVideoView = view.findViewById<View>(R.id.localVideoView) ?: return
        item.dynamicImgList?.firstOrNull()?.let {
            // The transition name is built from the view's toString. It is cleared 400 ms after
            // the viewer invokes its callback.
            localVideoView.transitionName = "transition${localVideoView}"
            VideoViewerActivity.launch(this, localVideoView, it.imgUrl ?: "", it.width, it.height) { _, _, _, _ ->
                localVideoView.postDelayed({
                    localVideoView.transitionName = null
                }, 400)
            }
        }
    }

    private fun startChat(bean: DynamicItemBean) {
        // Gender 0 returns silently, and a gender equal to the current user's shows a toast.
        // Otherwise 2 calls sendJallaLix and 1 takes the quick path or the dialog. For example, a
        // current user of gender 1 tapping an item of gender 2 goes to sendJallaLix.
        if (bean.gender == 0) return
        if (bean.gender == Util.currentUser().gender) {
            Util.showToast("相同性别不允许聊天")
            return
        }

        if (bean.gender == 2) {
            viewModel.sendJallaLix(bean.memberId)
        } else if (bean.gender == 1) {
            if (JallalixTracker.isQuickJallaLix(Util.currentUser())) {
                // On success both branches refresh the list and broadcast
                // actionJallalixHomeRefresh with the member id.
                JallalixTracker.quickJallaLix(Util.currentUser().quickJallaLixInfo, 2, bean.memberId) { success ->
                    if (success) {
                        viewModel.refreshList()
                        LocalBroadcastManager.getInstance(Util.appContext())
                            .sendBroadcast(Intent("actionJallalixHomeRefresh").putExtra("memberId", bean.memberId))
                    }
                }
            } else {
                JallalixDialog(this, 2).showForMember(bean.memberId) { success ->
                    if (success) {
                        viewModel.refreshList()
                        LocalBroadcastManager.getInstance(Util.appContext())
                            .sendBroadcast(Intent("actionJallalixHomeRefresh").putExtra("memberId", bean.memberId))
                    }
                }
            }
        }
    }

    private fun showDeleteDialog(dynamicId: Int) {
        CommonDialog.Builder(this)
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.delete_moment_hint))
            .setPositiveButton(getString(R.string.confirm)) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                deleteDynamic(dynamicId)
            }
            .setNegativeButton(getString(R.string.give_up)) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
            }
            .create()
            .show()
    }

    /**
     * Used for both the first load and pull-to-refresh, so existing data is always cleared before
     * load(true).
     */
    private fun refreshDetails() {
        viewModel.clear()
        viewModel.load(true)
    }

    /**
     * Pauses first, then returns if either bound is -1, meaning no row is completely visible. Only
     * the first fully visible position is considered. For range [3, 5] with a VideoHolder at 3,
     * that holder becomes currentPlayer and resumes. If that row is not a VideoHolder,
     * currentPlayer keeps pointing at the previous, now paused, holder.
     */
    private fun updatePlayingItem(range: IntArray) {
        currentPlayer?.pause()
        if (range[0] == -1 || range[1] == -1) return
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(range[0])
        if (holder is VideoHolder) {
            currentPlayer = holder
            currentPlayer?.resume()
        }
    }

    /**
     * Computes the range the same way as the scroll listener and returns it after applying it.
     */
    private fun updateVisibleItems(): IntArray {
        val range = when (val layoutManager = binding.recyclerView.layoutManager) {
            is LinearLayoutManager -> intArrayOf(
                layoutManager.findFirstCompletelyVisibleItemPosition(),
                layoutManager.findLastCompletelyVisibleItemPosition()
            )

            else -> IntArray(2)
        }
        updatePlayingItem(range)
        return range
    }

    private fun likeDynamic(bean: DynamicItemBean) {
        // Praises only when isPraise is 0, so clicks on an already liked item are ignored.
        if (bean.isPraise == 0) {
            viewModel.praise(bean.dynamicId, 1)
        }
    }

    private fun deleteDynamic(dynamicId: Int) {
        // The result message is always toasted. Only code 0 broadcasts actionDynamicDelete with
        // the id and finishes the screen.
        viewModel.deleteDynamic(this, dynamicId) {
            Util.showToast(it.message)
            if (it.code == 0) {
                // Tell other screens that this dynamic is gone, then close the details page
                LocalBroadcastManager.getInstance(Util.appContext())
                    .sendBroadcast(Intent("actionDynamicDelete").putExtra("dynamicId", dynamicId))
                finish()
            }
        }
    }

    private fun showCommentInput(bean: DynamicItemBean) {
        InputActivity.show(this, true, Gravity.TOP, "发表评论", "", false, false, object : InputActivity.InputCallback {
            override fun onInput(inputText: CharSequence) {
                // Sends with type 1 and a null parent id; showReplyInput sends type 2 with the
                // replied comment's id.
                CommentSender.send(this@DynamicDetailsActivity, AccountManager.currentAccount(), bean.dynamicId, 1, inputText.toString(), null)
            }
        })
    }

    private fun showReplyInput(comment: DynamicComment) {
        InputActivity.show(this, true, Gravity.TOP, "回复 " + comment.commentMemberNickName, "", false, false, object : InputActivity.InputCallback {
            override fun onInput(inputText: CharSequence) {
                // The reply targets the comment's own dynamicId, with comment.id passed as the
                // parent.
                CommentSender.send(this@DynamicDetailsActivity, AccountManager.currentAccount(), comment.dynamicId, 2, inputText.toString(), comment.id)
            }
        })
    }

    private fun openUserHome(bean: DynamicItemBean) = openUserHomeById(bean.memberId)

    private fun openCommentUserHome(comment: DynamicComment) = openUserHomeById(comment.memberId)

    private fun openUserHomeById(memberId: Int) {
        UserInfoActivity.start(this, memberId)
    }

    /**
     * Holds a strong reference to the activity. It is registered on the application context, so it
     * reaches the activity until onDestroy unregisters it.
     */
    private class DetailsReceiver(private val activity: DynamicDetailsActivity) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "actionDynamicComment" -> {
                    // A missing dynamicId defaults to 0. If the JSON extra cannot be parsed, the
                    // broadcast is dropped.
                    val dynamicId = intent.getIntExtra("dynamicId", 0)
                    val commentBean = Util.parseBean(intent.getStringExtra("commentBean"), DynamicComment::class.java) ?: return
                    activity.viewModel.addComment(dynamicId, commentBean)
                }

                "actionDynamicDetailsLike" -> {
                    val dynamicId = intent.getIntExtra("dynamicId", 0)
                    val dynamicPraise = Util.parseBean(intent.getStringExtra("praiseBean"), DynamicPraise::class.java) ?: return
                    // Forwards the parsed praise with true as the third argument.
                    activity.viewModel.updatePraise(dynamicId, dynamicPraise, true)
                }
            }
        }
    }
}
