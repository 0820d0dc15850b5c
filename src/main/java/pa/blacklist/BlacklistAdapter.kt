/*
 * Shows a blacklist in a RecyclerView on top of BaseListAdapter, which supplies the items and
 * handles any other view types. onCreateViewHolder maps the ITEM type to a row holder that gets
 * the base class's callback, and the EMPTY type to a placeholder from its own layout.
 * onBindViewHolder fills only row holders.
 */
package pa.blacklist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import app.list.BaseListAdapter
import app.list.EmptyViewHolder
import app.list.ItemTypes
import app.viewtype.BlacklistViewTypes
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.tools.ViewUtils

/**
 * 黑名单适配器
 */
class BlacklistAdapter : BaseListAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is nullable; together with the safe cast below, a null item or data that is not
        // a ContentBean leaves the row unbound.
        val item = getItem(position)
        when (holder) {
            is BlacklistViewHolder -> {
                (item?.data as? BlackListBean.ContentBean)?.let { holder.bind(it) }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BlacklistViewTypes.ITEM.viewType() -> BlacklistViewHolder(parent, createCallback())
            ItemTypes.EMPTY.viewType() -> EmptyViewHolder(
                ViewUtils.inflate(parent,R.layout.item_black_list_empty)
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

}
