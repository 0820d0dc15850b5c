package app.common

import androidx.recyclerview.widget.RecyclerView

/** A list adapter whose rows hand their events (action, data) to one listener. */
abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((String, Any?) -> Unit)? = null

    fun setListener(listener: (String, Any?) -> Unit) {
        this.listener = listener
    }

    /** The callback a row holds: it reaches the listener that is set when the event happens. */
    fun createCallback(): (String, Any?) -> Unit = { action, data -> listener?.invoke(action, data) }
}
