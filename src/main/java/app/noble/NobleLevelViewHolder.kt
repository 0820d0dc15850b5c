/*
 * Inflates one level row from the RecyclerView parent without attaching it, because RecyclerView
 * attaches rows itself. It fills the row with a level's name and its money amount, which is
 * converted through toInt before it is shown as text.
 */
package app.noble

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.NobleLevelItemBinding
import zyx.unico.sdk.bean.NobleLevelBean

class NobleLevelViewHolder(
    parent: ViewGroup,
    val binding: NobleLevelItemBinding = NobleLevelItemBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: NobleLevelBean) {
        binding.nameText.text = data.nobleName
        binding.moneyText.text = data.nobleMoney.toInt().toString()
    }
}
