/*
 * Binds one cover entry to a list row, showing its image, a play marker for video covers and a
 * checked or unchecked icon. Tapping the icon reports the entry to the callback under
 * "CLICK_COVER_SET". Tapping the image opens a full-screen video or photo viewer, animated from
 * the tapped view.
 */
package app.jallalix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import app.track.ClickTracker
import app.databinding.CoverItemBinding
import zyx.unico.sdk.bean.ChatUpCoverBean
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.main.chatup.ChatUpCoverListActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

class CoverViewHolder(parent: ViewGroup, private val callback: (String, Any) -> Unit, private val binding: CoverItemBinding = CoverItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: ChatUpCoverBean) {
        binding.coverImage.loadImage(data.coverUrl)
        // A coverType of 1 marks a video cover; every other value is treated as a photo.
        binding.coverStart.visibility = if (data.coverType == 1) View.VISIBLE else View.GONE
        if (data.checkStatus) {
            binding.checkIcon.setImageResource(R.mipmap.icon_pic_checked)
        } else {
            binding.checkIcon.setImageResource(R.mipmap.icon_pic_uncheck)
        }
        binding.checkIcon.setOnClickListener {
            ClickTracker.trackClick(it)
            callback("CLICK_COVER_SET", data)
        }
        binding.coverImage.setOnClickListener {
            ClickTracker.trackClick(it)
            // The name is built from the view's own toString, so each row's view gets its own
            // transition name.
            it.transitionName = "transition$it"
            if (data.coverType == 1) {
                // The host must be a ChatUpCoverListActivity and coverUrl must be non-null, or
                // this tap throws.
                VideoViewerActivity.launch(it.context as ChatUpCoverListActivity, it, data.coverUrl!!, data.width, data.height)
            } else {
                PhotoViewerActivity.launch(it.context as ChatUpCoverListActivity, it, Photo(data.coverUrl!!, data.coverUrl, 0, false, 0), "JallaLixCover")
            }
        }
    }

}
