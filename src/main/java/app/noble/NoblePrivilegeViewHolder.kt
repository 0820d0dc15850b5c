/*
 * Inflates one privilege row without attaching it and fills it with an icon, a title and content
 * text. It dims the text when the privilege's isLight flag is 0.
 */
package app.noble

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.NoblePrivilegeItemBinding
import zyx.unico.sdk.bean.NoblePrivilegeBean.NoblePrivilegeContentBean
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class NoblePrivilegeViewHolder(
    parent: ViewGroup,
    val binding: NoblePrivilegeItemBinding = NoblePrivilegeItemBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: NoblePrivilegeContentBean) {
        binding.tabIcon.loadImage(data.privilegeIcon)
        binding.titleText.text = data.privilegeTitle
        binding.contentText.text = data.privilegeContent
        // Only 0 dims the text to 40% opacity, and any other value gives full opacity. Both
        // branches set alpha because recycled holders keep the previous row's alpha.
        if (data.isLight == 0) {
            binding.titleText.alpha = 0.4f
            binding.contentText.alpha = 0.4f
        } else {
            binding.titleText.alpha = 1f
            binding.contentText.alpha = 1f
        }
    }
}
