/*
 * The adapter holds its own list of chosen photos and shows an add cell after them while fewer
 * than MAX are held; isPhoto tells the two kinds of cell apart by position. Taps go to the single
 * listener, and the screen edits the list through removeItem and move.
 */
package app.dynamic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemDynamicPhotoBinding
import com.hiquan.R
import zyx.unico.sdk.bean.DynamicPhotoBean
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import java.util.Collections

/**
 * The publish screen's photo grid: the chosen pictures, then an "add" cell while fewer than [MAX]
 * are chosen. Events: "ITEM_PHOTO_CLICK" (the tapped cell's view, tagged with its bean),
 * "ITEM_ADD_CLICK", "ITEM_PHOTO_DEL" (the bean).
 */
class DynamicPhotoAdapter : RecyclerView.Adapter<DynamicPhotoAdapter.Holder>() {
    companion object {
        const val MAX = 9
    }

    /**
     * This is a private copy: setDataList copies the caller's list, so later changes to that list
     * do not reach the grid.
     */
    private val data = ArrayList<DynamicPhotoBean>()
    private var listener: ((String, Any?) -> Unit)? = null

    fun setOnItemListener(listener: (String, Any?) -> Unit) {
        this.listener = listener
    }

    fun setDataList(list: ArrayList<DynamicPhotoBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This returns the live list, not a copy, so the caller sees later moves and removals.
     */
    fun getDataList(): List<DynamicPhotoBean> = data

    fun removeItem(bean: DynamicPhotoBean) {
        val index = data.indexOf(bean)
        // A bean that is not in the list (compared by equals) is ignored.
        if (index < 0) return
        data.removeAt(index)
        notifyDataSetChanged()
    }

    /** Whether the cell at [position] is a picture (not the add cell). */
    fun isPhoto(position: Int) = position in data.indices

    /** Moves a picture from one cell to another. */
    fun move(from: Int, to: Int) {
        // Both positions must be photo cells. The add cell has no entry in data, so swapping with
        // it throws.
        Collections.swap(data, from, to)
        notifyItemMoved(from, to)
    }

    /**
     * Example: 3 photos give 4 cells, and 9 photos give 9 cells, because the add cell goes away
     * once MAX is reached.
     */
    override fun getItemCount() = data.size + if (data.size < MAX) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemDynamicPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val b = holder.binding
        if (!isPhoto(position)) {
            // Cells are reused, so the add cell clears any tag left on it by a photo cell.
            b.root.tag = null
            b.photo.setImageResource(R.drawable.shape_dynamic_pic)
            b.add.visibility = android.view.View.VISIBLE
            b.delete.visibility = android.view.View.GONE
            b.root.debounceClick { listener?.invoke("ITEM_ADD_CLICK", null) }
            return
        }
        val bean = data[position]
        b.root.tag = bean
        b.add.visibility = android.view.View.GONE
        b.delete.visibility = if (bean.deletable) android.view.View.VISIBLE else android.view.View.GONE
        b.photo.loadImage(bean.path, placeholder = R.drawable.shape_dynamic_pic)
        b.root.debounceClick { listener?.invoke("ITEM_PHOTO_CLICK", it) }
        b.delete.debounceClick { listener?.invoke("ITEM_PHOTO_DEL", bean) }
    }

    class Holder(val binding: ItemDynamicPhotoBinding) : RecyclerView.ViewHolder(binding.root)
}
