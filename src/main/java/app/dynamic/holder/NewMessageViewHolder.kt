/*
 * Shows a tappable hint with a count of new messages. Tapping it records the click with
 * ClickTracker and then calls the callback with the key "ITEM_CLICK_NEW_MESSAGE_ALL" and a null
 * payload.
 */
package app.dynamic.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import app.track.ClickTracker
import app.databinding.NewMessageBinding

class NewMessageViewHolder(
    viewGroup: ViewGroup,
    val callback: (String, Any?) -> Unit,
    val binding: NewMessageBinding = NewMessageBinding.inflate(
        LayoutInflater.from(viewGroup.context),
        viewGroup,
        false
    )
) : RecyclerView.ViewHolder(binding.root) {
    @SuppressLint("StringFormatInvalid")
    fun bindHint(count: Int) {
        binding.txtHint.apply {
            // The count is formatted into the news_hint string resource.
            text = context.getString(
                R.string.news_hint, count
            )
            // Setting the listener again on each bind replaces the previous one, so only one is
            // active per holder.
            setOnClickListener { onNewMessageClick(this@NewMessageViewHolder, it) }
        }
    }

    companion object {
        fun onNewMessageClick(holder: NewMessageViewHolder, view: View) {
            ClickTracker.trackClick(view)
            holder.callback("ITEM_CLICK_NEW_MESSAGE_ALL", null)
        }
    }

}
