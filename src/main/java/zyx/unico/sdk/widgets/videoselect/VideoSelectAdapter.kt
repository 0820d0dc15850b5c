/*
 * Binds each VideoChild to a grid cell with a Glide thumbnail loaded from the local file, a play
 * button that opens a viewer, and a check icon. Selection lives in checkedPaths, an
 * insertion-ordered list capped at maxNum. The activity calls toggleCheck from child clicks on the
 * check view, which the init block registers. Every toggle redraws the whole list so each cell's
 * icon matches the selection.
 */
package zyx.unico.sdk.widgets.videoselect

import android.widget.ImageView
import app.base.BaseActivity
import app.utils.VideoUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.hiquan.R
import com.bumptech.glide.request.RequestOptions
import zyx.unico.sdk.bean.VideoChild
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

/**
 * ---------------------------------------------------------------------------------------------- <br></br>
 * 功　能：用来展示本地视频 <br></br>
 * ---------------------------------------------------------------------------------------------- <br></br>
 */
@Deprecated(message = "用原生 RecyclerView.Adapter 替代")
class VideoSelectAdapter(private val maxNum: Int) : BaseQuickAdapter<VideoChild, BaseViewHolder>(R.layout.item_grid_video) {
    /**
     * Kept in the order the user checked; the activity returns this list as its result.
     */
    val checkedPaths = arrayListOf<String>()

    init { addChildClickViewIds(R.id.imgv_check) }

    fun toggleCheck(path: String) {
        if (checkedPaths.contains(path)) {
            checkedPaths.remove(path)
        } else {
            // The cap is checked only when adding, so unchecking always works. With maxNum 3 and
            // three checked, a fourth tap shows the toast and changes nothing.
            if (maxNum == checkedPaths.size) {
                Util.showToast("最多选择${maxNum}个视频")
                return
            }
            checkedPaths.add(path)
        }
        // Rebinds every cell, since any toggle may change which icons show as checked.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: VideoChild) {
        with(RequestOptions().error(R.mipmap.chat_image_message_placeholder)
                .placeholder(R.mipmap.chat_image_message_placeholder)) {
            val videoView = helper.getView<ShapeableImageView>(R.id.imgv_video)
            with(Glide.with(videoView)
                    .load("file://" + item.path)
                    .apply(this)) {
                into(videoView)
            }

            val playView = helper.getView<ImageView>(R.id.imgv_play)
            playView.debounceClick {
                // Built from the view's toString, giving each clicked view its own transition name
                // for the viewer.
                it.transitionName = "transitionName:$it"
                // Dimensions are read from the file only when play is tapped, not during binding.
                val videoInfo = VideoUtils.getVideoInfo(item.path)
                VideoViewerActivity.launch(it.context as BaseActivity, it,
                        "file://${item.path}",
                        videoInfo.width,
                        videoInfo.height
                        )
            }

            val checkView = helper.getView<ImageView>(R.id.imgv_check)
            // Set on every bind in both branches, because recycled views would otherwise keep the
            // icon from a previous item.
            if (checkedPaths.indexOf(item.path) >= 0) {
                checkView.setImageResource(R.mipmap.icon_pic_checked)
            } else {
                checkView.setImageResource(R.mipmap.icon_pic_uncheck)
            }
        }
    }
}
