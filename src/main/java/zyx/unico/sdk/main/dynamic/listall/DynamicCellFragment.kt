package zyx.unico.sdk.main.dynamic.listall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.api.ApiCallback
import app.api.deleteDynamic
import app.base.isLoading
import app.databinding.FragmentDynamicCellBinding
import app.dialog.CommonDialog
import app.dialog.MenuDialog
import app.dynamic.holder.DynamicViewHolder
import app.dynamic.holder.DynamicViewModel
import app.dynamic.holder.ViewModelFactory
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.bean.DynamicPraise
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.tools.Util

/**
 * One tab of the feed (type 1 hot, 2 follow): the server's posts, pulled to refresh and paged on
 * scroll. It follows the app's broadcasts for new posts, comments, likes and deletions.
 */
class DynamicCellFragment : PureBaseFragment() {

    companion object {
        fun newInstance(type: Int): Fragment = DynamicCellFragment().apply { arguments = Bundle().apply { putInt("type", type) } }
    }

    private var binding: FragmentDynamicCellBinding? = null
    private val type by lazy { requireArguments().getInt("type", 1) }
    private val viewModel by lazy { ViewModelProvider(this, ViewModelFactory(type))[DynamicViewModel::class.java] }
    private val adapter by lazy { DynamicCellAdapter(type, ::onRowEvent) }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getIntExtra("dynamicId", 0)
            when (intent.action) {
                "actionDynamicComment" -> Util.parseBean(intent.getStringExtra("commentBean"), DynamicComment::class.java)?.let { viewModel.addComment(id, it) }
                "actionDynamicDetailsLike" -> Util.parseBean(intent.getStringExtra("praiseBean"), DynamicPraise::class.java)?.let { viewModel.addPraise(id, it) }
                "actionDynamicDelete" -> viewModel.remove(id)
                "actionDynamicPublish" -> viewModel.refresh()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDynamicCellBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val manager = recyclerView.layoutManager as LinearLayoutManager
                if (manager.findLastVisibleItemPosition() >= adapter.itemCount - 3) viewModel.loadMore()
                // the first row wholly on screen plays its video, if it has one
                (recyclerView.findViewHolderForAdapterPosition(manager.findFirstCompletelyVisibleItemPosition()) as? DynamicViewHolder)?.loadVideoCover()
            }
        })
        binding.refreshLayout.setColorSchemeResources(R.color.pull_refresh)
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        viewModel.items().observe(viewLifecycleOwner) {
            adapter.submit(it)
            binding.emptyView.visibility = if (it.isEmpty() && !isLoading(viewModel.loading().value)) View.VISIBLE else View.GONE
        }
        viewModel.loading().observe(viewLifecycleOwner) {
            binding.refreshLayout.isRefreshing = isLoading(it)
            binding.emptyView.visibility = if (adapter.itemCount == 0 && !isLoading(it)) View.VISIBLE else View.GONE
        }
        viewModel.unreadCount().observe(viewLifecycleOwner) { adapter.setUnread(it) }
        val filter = IntentFilter().apply {
            addAction("actionDynamicComment")
            addAction("actionDynamicDetailsLike")
            addAction("actionDynamicDelete")
            addAction("actionDynamicPublish")
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
        if (savedInstanceState == null && viewModel.items().value.isNullOrEmpty()) viewModel.refresh()
    }

    override fun onPause() {
        app.dynamic.manager.VideoPlayer.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        app.dynamic.manager.VideoPlayer.release()
        binding = null
        super.onDestroyView()
    }

    private fun onRowEvent(key: String, data: Any?) {
        val item = data as? DynamicItemBean
        when (key) {
            "ITEM_CLICK_NEW_MESSAGE_ALL" -> viewModel.clearUnread()
            "LETTER_CLICK" -> if (item != null) ConversationActivity.start(requireContext(), item.memberId, item.nickName ?: "")
            "item_more_click" -> if (item != null) showMore(item)
        }
    }

    /** One's own post can be deleted, another's reported. */
    private fun showMore(item: DynamicItemBean) {
        val builder = MenuDialog.Builder(requireContext())
        if (item.memberId == AccountManager.currentAccount()) {
            builder.addItem(getString(R.string.delete)) { _, _ -> confirmDelete(item.dynamicId) }
        } else {
            builder.addItem(getString(R.string.report)) { _, _ -> ReportActivity.start(requireContext(), 1, item.dynamicId) }
        }
        builder.addItem(getString(R.string.cancel)) { _, _ -> }.create().show()
    }

    private fun confirmDelete(dynamicId: Int) {
        CommonDialog.Builder(requireContext())
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.delete_moment_hint))
            .setNegativeButton(getString(R.string.give_up)) { _, _ -> }
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                AccountManager.getInstance(this).deleteDynamic(dynamicId, object : ApiCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        LocalBroadcastManager.getInstance(Util.appContext())
                            .sendBroadcast(Intent("actionDynamicDelete").putExtra("dynamicId", dynamicId))
                    }
                })
            }
            .create().show()
    }
}
