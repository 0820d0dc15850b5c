/*
 * Binds one frame, bubble or car entry from a noble bag: its image, name, an equip button and the
 * remaining days. The button text and background follow equipmentIsUse, as in the admission
 * holder. The type passed in by the adapter picks the callback key when the button is clicked.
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
import app.binding.PendantBinding
import zyx.unico.sdk.bean.NobleBagContentBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

/**
 * 头饰、气泡、座驾的ViewHolder
 */
class PendantViewHolder(
    parent: ViewGroup,
    val callback: (name: String, data: Any) -> Unit,
    val binding: PendantBinding = PendantBinding.inflate(LayoutInflater.from(parent.context), parent, false),
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: NobleBagContentBean, type: Int) {
        with(ViewUtils) { binding.pendImageView.loadImage(data.imgUrl) }

        // 根据状态设置按钮文本和背景
        if (data.equipmentIsUse == 1) {
            // 已佩戴状态
            binding.actionButton.text = "卸下"
            // The background comes from Util.getDrawable rather than a resource id, but it uses
            // the same drawables as the admission holder.
            binding.actionButton.background = Util.getDrawable(R.drawable.shape_pendant_selected)
        } else {
            // 未佩戴状态
            binding.actionButton.text = "佩戴"
            binding.actionButton.background = Util.getDrawable(R.drawable.shape_pendant_select)
        }

        // The listener is replaced on every bind and captures the current type and bean, so a
        // recycled holder never reports stale data.
        binding.actionButton.setOnClickListener { 
            onEquipClick(type, this, data, it)
        }
        
        // Below, the remaining milliseconds are divided by 86,400,000 and rounded up: 36 hours
        // left gives 1.5, shown as 2 days.
        binding.equipmentName.text = data.equipmentName
        //按照天计算数字0
        binding.expireText.text =
            "剩余有效期：${DecimalFormat("0").format((ceil((data.expireTime - System.currentTimeMillis()) / 1.0 / (24 * 60 * 60 * 1000))))}天"
    }

    private fun onEquipClick(type: Int, holder: PendantViewHolder, bean: NobleBagContentBean, view: View) {
        ClickTracker.trackClick(view)
        // Keys: 1 sends NOBLE_BAG_FRAME, 3 sends NOBLE_BAG_BUBBLE and 4 sends NOBLE_BAG_CAR. Any
        // other type, including 2, which the adapter gives to AdmissionViewHolder, only records
        // the click and makes no callback.
        when (type) {
            1 -> { //头饰
                holder.callback.invoke("NOBLE_BAG_FRAME", bean)
            }

            3 -> {//气泡
                holder.callback.invoke("NOBLE_BAG_BUBBLE", bean)
            }

            4 -> {//座驾

                holder.callback.invoke("NOBLE_BAG_CAR", bean)
            }

            else -> {

            }
        }
    }
}
