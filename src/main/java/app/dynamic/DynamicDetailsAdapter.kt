package app.dynamic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.dynamic.manager.VideoPlayer
import com.hiquan.R
import dynamic.ui.DynamicCommentViewHolder
import dynamic.ui.DynamicPopularViewHolder
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.main.dynamic.widgets.PraiseListView
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * The details page's rows: the post (a video post plays in place), then a row per comment. Taps
 * go to the listener as (key, data): the rows' own keys, plus "CHAT_UP_CLICK" (the post) from the
 * chat-up button shown on another member's post of the other gender, "DETAILS_PRIASE_CLICK" (the
 * member id) from a name in the likes, and "DETAILS_VIDEO_CLICK" (the row's view) from a playing video.
 */
class DynamicDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var rows: List<Any?> = emptyList()
    private var listener: ((String, Any?) -> Unit)? = null

    fun setListener(listener: ((String, Any?) -> Unit)?) {
        this.listener = listener
    }

    fun submitList(list: List<*>) {
        rows = list
        notifyDataSetChanged()
    }

    private fun emit(key: String, data: Any?) {
        listener?.invoke(key, data)
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = when (val row = rows[position]) {
        is DynamicItemBean -> if (row.dynamicType == 1) 1 else 0
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> PostHolder(DynamicPopularViewHolder(parent, ::emit))
        1 -> VideoPostHolder(DynamicPopularViewHolder(parent, ::emit))
        else -> DynamicCommentViewHolder(parent, ::emit)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PostHolder -> holder.bind(rows[position] as DynamicItemBean)
            is VideoPostHolder -> holder.bind(rows[position] as DynamicItemBean)
            is DynamicCommentViewHolder -> holder.bind(rows[position] as DynamicComment)
        }
    }

    /** Adds to the post row what the details page has beyond the feed: the chat-up button and the likes' names. */
    private fun bindExtras(row: DynamicPopularViewHolder, item: DynamicItemBean) {
        val me = Util.currentUser()
        val chatUp = row.itemView.findViewById<TextView>(R.id.chatUpButton)
        chatUp.visibility = if (item.memberId != AccountManager.currentAccount() && item.gender != 0 && item.gender != me.gender) View.VISIBLE else View.GONE
        chatUp.debounceClick { emit("CHAT_UP_CLICK", row.itemView.tag) }
        row.itemView.findViewById<PraiseListView>(R.id.layBottom).listener = object : PraiseListView.Listener() {
            override fun onPraiseClick(memberId: Int) = emit("DETAILS_PRIASE_CLICK", memberId)
        }
    }

    private inner class PostHolder(private val row: DynamicPopularViewHolder) : RecyclerView.ViewHolder(row.itemView) {
        fun bind(item: DynamicItemBean) {
            row.bind(item)
            bindExtras(row, item)
        }
    }

    private inner class VideoPostHolder(private val row: DynamicPopularViewHolder) : VideoHolder(row.itemView) {
        private val videoView: View = itemView.findViewById(R.id.localVideoView)
        private val videoIcon: View = itemView.findViewById(R.id.videoIcon)

        init {
            videoView.debounceClick { emit("DETAILS_VIDEO_CLICK", itemView) }
        }

        fun bind(item: DynamicItemBean) {
            row.bind(item)
            bindExtras(row, item)
        }

        override fun resume() {
            val url = (itemView.tag as? DynamicItemBean)?.dynamicImgList?.firstOrNull()?.imgUrl ?: return
            VideoPlayer.play(videoView, url)
            videoIcon.visibility = View.GONE
        }

        override fun pause() {
            VideoPlayer.pause()
            videoIcon.visibility = View.VISIBLE
        }

        override fun release() = VideoPlayer.release()
    }
}
