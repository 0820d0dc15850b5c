package app.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One row of a list: its view type and what it shows. */
data class ListItem(val viewType: Int, val data: Any? = null)

/** A list as loaded so far; [loadMore] fetches the next page, null when there is none. */
class PagingData(val items: List<ListItem>, val loadMore: (() -> Unit)? = null)

/**
 * A list that arrives page by page: it shows the [PagingData] last submitted and asks for the
 * next page when its last row comes on screen. Row holders report actions ("item_..._click" and
 * the row's data) through [createCallback] to the listener the screen sets.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data = PagingData(emptyList())
    private var listener: ((String, Any?) -> Unit)? = null

    fun setListener(listener: (action: String, tag: Any?) -> Unit) {
        this.listener = listener
    }

    /** What a row holder calls with its action and data. */
    protected fun createCallback(): (String, Any?) -> Unit = { action, tag -> listener?.invoke(action, tag) }

    fun submitData(data: PagingData) {
        this.data = data
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ListItem? = data.items.getOrNull(position)

    override fun getItemCount(): Int = data.items.size

    override fun getItemViewType(position: Int): Int = data.items[position].viewType

    /** A row of a type the list does not know stays blank. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.bindingAdapterPosition == itemCount - 1) data.loadMore?.invoke()
    }
}
