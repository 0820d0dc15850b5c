/*
 * Holds the rows of one ranking and binds each into an ItemRankBinding. RowHolder also binds the
 * member's own row outside the list.
 */
package zyx.unico.sdk.main.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemRankBinding
import com.hiquan.R
import zyx.unico.sdk.bean.hd.GqRankItemInfo

/** The rows of one ranking, best first. */
class RankAdapter : RecyclerView.Adapter<RankAdapter.RowHolder>() {
    /**
     * The adapter owns this list, and setItems() replaces its whole contents.
     */
    private val items = mutableListOf<GqRankItemInfo>()

    /**
     * A null list clears the rows.
     */
    fun setItems(list: List<GqRankItemInfo>?) {
        items.clear()
        items.addAll(list.orEmpty())
        // Every row is rebound after each replacement.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(ItemRankBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    /** A ranking row; also the member's own row under the list. */
    class RowHolder(val binding: ItemRankBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GqRankItemInfo) {
            val context = binding.root.context
            // An empty rankText shows rank_not_listed instead.
            binding.rankText.text = item.rankText.ifEmpty { context.getString(R.string.rank_not_listed) }
            binding.nameText.text = item.nickName
            binding.gapText.text = item.gapText
            // The score is formatted through the rank_score string.
            binding.scoreText.text = context.getString(R.string.rank_score, item.score)
            binding.rewardText.text = item.rewardText
        }
    }
}
