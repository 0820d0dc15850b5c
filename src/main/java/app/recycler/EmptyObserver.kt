package app.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Hides a list while its adapter has no rows, and shows it again when rows come. */
class EmptyObserver(private val recyclerView: RecyclerView) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = update()
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()

    private fun update() {
        recyclerView.visibility = if ((recyclerView.adapter?.itemCount ?: 0) == 0) View.INVISIBLE else View.VISIBLE
    }
}
