/*
 * Feeds a RecyclerView with egg history rows from a plain list. submitData replaces that list
 * wholesale and redraws every row. Each row shows the entry's formatted time and joins the hammer
 * count with the prize name and value.
 */
package common.egg

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import zyx.unico.sdk.bean.EggHistoryBean
import zyx.unico.sdk.tools.ViewUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rows of the egg history: time, hammers used and the prize. */
class EggHistoryAdapter : RecyclerView.Adapter<EggHistoryAdapter.Holder>() {
    private var items: List<EggHistoryBean> = emptyList()
    /**
     * Shows month, day and 24-hour time with no year. item.time is passed to Date, so it is read
     * as epoch milliseconds.
     */
    private val format = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(parent, R.layout.item_egg_history)) {
        val time: TextView = itemView.findViewById(R.id.time)
        val prize: TextView = itemView.findViewById(R.id.prize)
    }

    fun submitData(data: List<EggHistoryBean>?) {
        // A null list is shown as empty.
        items = data ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.time.text = format.format(Date(item.time))
        holder.prize.text = "${item.hammers}锤 · ${item.prizeName}×${item.prizeValue}"
    }
}
