package app.common

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose holders report item events (an action name and the item) through
 * [createCallback] to the listener its screen set.
 */
abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((action: String, data: Any?) -> Unit)? = null

    fun setListener(listener: (action: String, data: Any?) -> Unit) {
        this.listener = listener
    }

    /** What a holder calls with its events; they reach the listener set at that moment. */
    fun createCallback(): (action: String, data: Any?) -> Unit = { action, data -> listener?.invoke(action, data) }
}
