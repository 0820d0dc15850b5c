/*
 * Shows the server's system notices in a list. onCreateView inflates the layout and keeps the
 * binding. onViewCreated requests the notices, and when they arrive it builds an Adapter over them
 * and shows the empty view if there are none. The binding exists only between onCreateView and
 * onDestroyView, so the callback checks for it before touching any view. Each row shows the title,
 * the text, the formatted release time and an unread dot.
 */
package zyx.unico.sdk.main.letter.conversationlist.system

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.api.ApiCallback
import app.api.sysMsgList
import app.databinding.FragmentSysMsgListBinding
import app.databinding.ItemSysMsgBinding
import io.rong.imkit.utils.RongDateUtils
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.LastMessageBean

/** The system notices from the server, newest first; an unread one is marked by a dot. */
class SysMsgListFragment : PureBaseFragment() {
    /**
     * Null outside the view's lifetime: it is set in onCreateView and cleared in onDestroyView.
     */
    private var binding: FragmentSysMsgListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSysMsgListBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.list.layoutManager = LinearLayoutManager(view.context)
        AccountManager.getInstance(viewLifecycleOwner).sysMsgList(object : ApiCallback<List<LastMessageBean>>() {
            override fun onSuccess(data: List<LastMessageBean>?) {
                // The answer can arrive after onDestroyView has cleared the binding, and then the
                // notices are dropped.
                val b = binding ?: return
                // A null list becomes an empty adapter, so the list still gets an adapter in that
                // case.
                b.list.adapter = Adapter(data.orEmpty())
                b.empty.visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private class Holder(val item: ItemSysMsgBinding) : RecyclerView.ViewHolder(item.root)

    private class Adapter(val notices: List<LastMessageBean>) : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = notices.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemSysMsgBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val notice = notices[position]
            holder.item.title.text = notice.msgTitle
            holder.item.content.text = notice.msgContent
            // A missing release time is formatted as 0L, the epoch.
            holder.item.time.text = RongDateUtils.getConversationListFormatDate(notice.releaseTime ?: 0L, holder.itemView.context)
            // Only an isRead of 0 counts as unread; any other value hides the dot.
            holder.item.unreadDot.visibility = if (notice.isRead == 0) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** [sourceTag] names the host: "dialog" for the bottom sheet, "" for the full screen. */
        fun newInstance(sourceTag: String) = SysMsgListFragment().apply {
            arguments = Bundle().apply { putString("sourceTag", sourceTag) }
        }
    }
}
