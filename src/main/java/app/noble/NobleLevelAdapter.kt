/*
 * Keeps a list of NobleLevelBean rows for a RecyclerView and binds each row to a
 * NobleLevelViewHolder, using a single view type.
 */
package app.noble

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseAdapter
import zyx.unico.sdk.bean.NobleLevelBean

class NobleLevelAdapter : BaseAdapter() {
    private val levels = mutableListOf<NobleLevelBean>()

    fun setLevels(levels: List<NobleLevelBean>?) {
        // A null list is ignored and the current rows stay; an empty list clears every row.
        if (levels == null) return
        this.levels.clear()
        this.levels.addAll(levels)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so caller edits change the adapter's data without notifying
     * it.
     */
    fun getLevels(): MutableList<NobleLevelBean> {
        return levels
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NobleLevelViewHolder) {
            holder.bind(levels[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NobleLevelViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return levels.size
    }
}
