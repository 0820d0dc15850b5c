package zyx.unico.sdk.main.dynamic.listall

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dynamic.holder.DynamicPopularViewHolder
import app.dynamic.holder.DynamicViewHolder
import app.dynamic.holder.NewMessageViewHolder
import zyx.unico.sdk.bean.DynamicItemBean

/**
 * A feed tab's rows: the "new messages" hint on top while there are any, then a row per post
 * (the hot tab, type 1, in the popular style; the follow tab in the plain one). Row events go to
 * [callback] as (key, data).
 */
class DynamicCellAdapter(private val type: Int, private val callback: (String, Any?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<DynamicItemBean> = emptyList()
    private var unread = 0

    fun submit(list: List<DynamicItemBean>) {
        items = list
        notifyDataSetChanged()
    }

    fun setUnread(count: Int) {
        unread = count
        notifyDataSetChanged()
    }

    private val hintRows get() = if (unread > 0) 1 else 0

    override fun getItemCount() = hintRows + items.size

    override fun getItemViewType(position: Int) = if (position < hintRows) 0 else type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> NewMessageViewHolder(parent, callback)
        1 -> DynamicPopularViewHolder(parent, callback)
        else -> DynamicViewHolder(parent, callback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewMessageViewHolder -> holder.bindHint(unread)
            is DynamicPopularViewHolder -> holder.bindItem(items[position - hintRows])
            is DynamicViewHolder -> holder.bind(items[position - hintRows])
        }
    }
}
