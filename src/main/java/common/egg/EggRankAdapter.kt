/*
 * Shows egg ranking rows through a ListAdapter, so each new list is diffed rather than redrawn in
 * full. Each row shows the rank, avatar, nickname and score.
 */
package common.egg

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import zyx.unico.sdk.bean.EggRankBean
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Rows of the egg ranking: place, avatar, nickname and score. */
class EggRankAdapter : ListAdapter<EggRankBean, EggRankAdapter.Holder>(object : DiffUtil.ItemCallback<EggRankBean>() {
    /**
     * Rows are matched by memberId, so a member who changes place animates as a move instead of a
     * remove and an insert.
     */
    override fun areItemsTheSame(oldItem: EggRankBean, newItem: EggRankBean) = oldItem.memberId == newItem.memberId
    /**
     * The bean's equals decides whether a matched row must be bound again.
     */
    override fun areContentsTheSame(oldItem: EggRankBean, newItem: EggRankBean) = oldItem == newItem
}) {
    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(parent, R.layout.item_egg_rank)) {
        val rank: TextView = itemView.findViewById(R.id.rank)
        val avatar: ImageView = itemView.findViewById(R.id.avatar)
        val name: TextView = itemView.findViewById(R.id.name)
        val score: TextView = itemView.findViewById(R.id.score)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // Rank and score are turned into strings first, because passing an Int to setText would be
        // read as a string resource id.
        holder.rank.text = item.rank.toString()
        holder.avatar.loadImage(item.profilePicture, options = ViewUtils.avatarOptions())
        holder.name.text = item.nickName
        holder.score.text = item.score.toString()
    }
}
