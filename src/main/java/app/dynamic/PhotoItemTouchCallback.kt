package app.dynamic

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * Reorders the publish screen's pictures by drag (the add cell stays last). [paths], when given,
 * is kept in the grid's order, so the pictures go up in the order the user set.
 */
class PhotoItemTouchCallback(private val adapter: DynamicPhotoAdapter, private val paths: MutableList<String>?) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!adapter.isPhoto(viewHolder.bindingAdapterPosition)) return 0
        val drag = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (!adapter.isPhoto(from) || !adapter.isPhoto(to)) return false
        adapter.move(from, to)
        paths?.let { if (from < it.size && to < it.size) Collections.swap(it, from, to) }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isLongPressDragEnabled() = true
}
