/*
 * Binds one admission-effect entry from a noble bag: its image, name, equip button and remaining
 * days. The button reads 卸下 with the selected background when equipmentIsUse is 1 and 佩戴
 * otherwise. Remaining days are expireTime minus now in milliseconds, divided by 86,400,000 and
 * rounded up, so 1.2 days left shows 2. A past expiry is not clamped, so it shows zero or below.
 */
package pa.noblebag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import java.text.DecimalFormat
import kotlin.math.ceil
import app.track.ClickTracker
import app.binding.AdmissionBinding
import zyx.unico.sdk.bean.NobleBagContentBean
import zyx.unico.sdk.tools.ViewUtils

/**
 * 入场特效页面的ViewHolder
 */
class AdmissionViewHolder(
    parent: ViewGroup,
    val callback: (name: String, data: Any) -> Unit,
    val binding: AdmissionBinding = AdmissionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(data: NobleBagContentBean) {
        // 加载入场特效图片
        with(ViewUtils) { binding.pendImageView.loadImage(data.imgUrl) }

        // 根据状态设置按钮文本和背景
        if (data.equipmentIsUse == 1) {
            // 已佩戴状态
            binding.actionButton.text = "卸下"
            binding.actionButton.setBackgroundResource(R.drawable.shape_pendant_selected)
        } else {
            // 未佩戴状态
            binding.actionButton.text = "佩戴"
            binding.actionButton.setBackgroundResource(R.drawable.shape_pendant_select)
        }

        // The listener is replaced on every bind, so a recycled holder reports the bean it
        // currently shows.
        binding.actionButton.setOnClickListener { onAdmissionClick(this, data, it) }
        
        // 绑定名称
        binding.equipmentName.text = data.equipmentName
        
        // 绑定到期时间
        binding.expireText.text = 
            "剩余有效期：${DecimalFormat("0").format(ceil((data.expireTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000.0)))}天"
    }

    /**
     * Records the click with ClickTracker, then hands the bean to the adapter callback under the
     * fixed key NOBLE_BAG_ADMISSION; bind always passes this holder.
     */
    private fun onAdmissionClick(holder: AdmissionViewHolder, bean: NobleBagContentBean, view: View) {
        ClickTracker.trackClick(view)
        holder.callback.invoke("NOBLE_BAG_ADMISSION", bean)
    }
}
