/*
 * Keeps its own copy of noble-bag items and shows them with one of two holder types chosen by
 * layoutMode instead of viewType. Mode 2 creates AdmissionViewHolder, and any other value creates
 * PendantViewHolder, which also gets the mode to pick its click key.
 */
package pa.noblebag

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseAdapter
import zyx.unico.sdk.bean.NobleBagContentBean

/**
 * 背包内容适配器
 */
class NobleBagAdapter : BaseAdapter() {

    private val items = mutableListOf<NobleBagContentBean>()
    private var layoutMode = 0

    fun setItems(list: List<NobleBagContentBean>?) {
        // A null list is ignored and keeps the current items, while an empty list clears them.
        if (list == null) return
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 根据当前模式判断返回哪种类型的ViewHolder
        return when (layoutMode) {
            2 -> { // 入场特效页面
                AdmissionViewHolder(parent, createCallback())
            }
            else -> { // 其他页面（头饰、气泡、座驾）
                PendantViewHolder(parent, createCallback())
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PendantViewHolder -> {
                holder.bind(items[position], layoutMode)
            }
            is AdmissionViewHolder -> {
                holder.bind(items[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 设置布局模式
     */
    fun setLayoutMode(mode: Int) {
        // The mode is only read when holders are created and bound, and this call starts no
        // refresh. Set it before setItems fills the list.
        this.layoutMode = mode
    }
}
