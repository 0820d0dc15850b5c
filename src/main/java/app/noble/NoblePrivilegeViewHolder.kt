package app.noble

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.NoblePrivilegeItemBinding
import zyx.unico.sdk.bean.NoblePrivilegeBean.NoblePrivilegeContentBean
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class NoblePrivilegeViewHolder(
    parent: ViewGroup,
    val viewBing: NoblePrivilegeItemBinding = NoblePrivilegeItemBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : RecyclerView.ViewHolder(viewBing.root) {

    fun bind(data: NoblePrivilegeContentBean) {
        viewBing.tabIcon.loadImage(data.privilegeIcon)
        viewBing.titleText.text = data.privilegeTitle
        viewBing.contentText.text = data.privilegeContent
        // Only isLight == 0 dims the text to 40%. Both branches set alpha because a recycled
        // holder keeps its old value.
        if (data.isLight == 0) {
            viewBing.titleText.alpha = 0.4f
            viewBing.contentText.alpha = 0.4f
        } else {
            viewBing.titleText.alpha = 1f
            viewBing.contentText.alpha = 1f
        }
    }
}
