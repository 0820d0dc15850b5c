/*
 * Keeps the privilege entries for a RecyclerView and binds each one to a NoblePrivilegeViewHolder.
 * Every row uses the same view type. setItems replaces the whole list and refreshes all rows at
 * once.
 */
package app.noble

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseAdapter
import zyx.unico.sdk.bean.NoblePrivilegeBean.NoblePrivilegeContentBean

class NoblePrivilegeAdapter : BaseAdapter() {
    private val items = mutableListOf<NoblePrivilegeContentBean>()

    fun setItems(items: List<NoblePrivilegeContentBean>?) {
        // A null list leaves the current items in place; an empty list clears them.
        if (items == null) return
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoblePrivilegeViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NoblePrivilegeViewHolder(parent)
    }


    /**
     * Returns the mutable backing list rather than a copy, so outside changes skip
     * notifyDataSetChanged.
     */
    fun getItems(): MutableList<NoblePrivilegeContentBean> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
