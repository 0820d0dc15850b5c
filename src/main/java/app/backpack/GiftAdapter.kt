package app.backpack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.hiquan.R
import zyx.unico.sdk.bean.GiftListBean

/** The backpack's pages: eight gifts each (two rows of four), each with its name and count. */
class GiftAdapter : PagerAdapter() {
    private var gifts: List<GiftListBean> = emptyList()
    private var onItemSelected: ((GiftListBean) -> Unit)? = null

    fun setData(list: List<GiftListBean>) {
        gifts = list
        notifyDataSetChanged()
    }

    fun setOnItemSelected(listener: (GiftListBean) -> Unit) {
        onItemSelected = listener
    }

    /** Picks [gift] as the only checked one, or unchecks it when it already was. */
    fun select(gift: GiftListBean) {
        val checked = !gift.isChecked
        gifts.forEach { it.isChecked = false }
        gift.isChecked = checked
        notifyDataSetChanged()
    }

    /** Drops the gifts and the listener, which belongs to the page being destroyed. */
    fun release() {
        onItemSelected = null
        setData(emptyList())
    }

    override fun getCount() = (gifts.size + PAGE_SIZE - 1) / PAGE_SIZE

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    // Pages are rebuilt on every change, so each shows the current counts and pick.
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val page = GridLayout(container.context).apply { columnCount = 4 }
        gifts.drop(position * PAGE_SIZE).take(PAGE_SIZE).forEach { gift ->
            val item = inflater.inflate(R.layout.item_bag_gift, page, false)
            item.findViewById<TextView>(R.id.giftName).text = gift.giftName
            item.findViewById<TextView>(R.id.giftCount).text = "x${gift.count}"
            item.isSelected = gift.isChecked
            item.setOnClickListener { onItemSelected?.invoke(gift) }
            page.addView(item, GridLayout.LayoutParams().apply {
                width = 0
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            })
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private companion object {
        const val PAGE_SIZE = 8
    }
}
