/*
 * Shows one blocked member in a list row and reports avatar and unblock taps to the callback as an
 * event name plus the bound bean. The listeners are set once; bind only swaps the bean they read,
 * so a recycled row reports its current member.
 */
package pa.blacklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBlackListBinding
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hiquan.R
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** A blocked member: avatar (opens the profile), name, ID and the button that unblocks. */
class BlacklistViewHolder private constructor(
    private val binding: ItemBlackListBinding,
    callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Null until the first bind, so a tap before then passes null.
     */
    private var bean: BlackListBean.ContentBean? = null

    constructor(parent: ViewGroup, callback: (String, Any?) -> Unit) :
        this(ItemBlackListBinding.inflate(LayoutInflater.from(parent.context), parent, false), callback)

    init {
        binding.avatar.debounceClick { callback("item_avatar_click", bean) }
        binding.remove.debounceClick { callback("item_clear_blacked_click", bean) }
    }

    fun bind(bean: BlackListBean.ContentBean) {
        this.bean = bean
        // An empty avatar URL is passed as null, the same as a missing one.
        binding.avatar.loadImage(bean.avatar?.takeIf { it.isNotEmpty() }, placeholder = R.mipmap.default_avatar, transformation = CircleCrop())
        binding.nickName.text = bean.nickName
        binding.roomNo.text = itemView.context.getString(R.string.user_id, bean.roomNo)
    }
}
