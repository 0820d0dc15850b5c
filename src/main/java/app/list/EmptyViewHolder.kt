package app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row a list shows when it has nothing to show. */
class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
