/*
 * Fills a RecyclerView with an effectively endless run of the same login background image.
 * getItemCount reports Int.MAX_VALUE so scrolling almost never reaches an end, and each bind sets
 * the one image and sizes it to the screen width at a fixed aspect ratio.
 */
package pa.login

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import pa.databinding.LoginBackgroundBinding
import zyx.unico.sdk.tools.Util

class BackgroundAdapter : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
        return BackgroundViewHolder(parent)
    }

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        holder.bindBackground()
    }

    // 背景无限循环滚动
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class BackgroundViewHolder(
        parent: ViewGroup,
        val binding: LoginBackgroundBinding = LoginBackgroundBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {
        private val referenceWidth = 720
        private val referenceHeight = 5097

        fun bindBackground() {
            binding.image.setImageResource(R.mipmap.login_background)
            binding.image.layoutParams.width = Util.screenWidth()
            // Height keeps the 720:5097 reference ratio. Multiplying before dividing keeps integer
            // division from truncating the ratio: a 1080 px wide screen gives 5097 * 1080 / 720 =
            // 7645 px.
            binding.image.layoutParams.height = referenceHeight * Util.screenWidth() / referenceWidth
        }
    }
}
