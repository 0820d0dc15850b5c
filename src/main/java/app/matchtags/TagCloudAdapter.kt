/*
 * Feeds a tag cloud widget with user tags repeated up to a fixed count. setItems turns a source
 * list into items through buildDisplayList and then notifies the widget. The widget then uses
 * getCount, createItemView and getPageView. Taps on an item pass through itemClickHandler to the
 * optional clickListener.
 */
package app.matchtags

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.bean.T1v1TagCloudUserInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.tagcloud.TagCloudBaseAdapter

/**
 * 标签云数据适配器，负责构建标签云的展示数据。
 * 支持条目点击事件分发，区分窄/宽屏填充数量。
 */
class TagCloudAdapter : TagCloudBaseAdapter() {
    /** 条目点击监听器，参数为事件名和数据对象 */
    var clickListener: ((String, Any?) -> Unit)? = null
    /** 内部展示用的数据列表 */
    val items = mutableListOf<T1v1TagCloudUserInfo>()

    /** 内部点击处理，将内部事件转发给外部监听器 */
    val itemClickHandler: (String, Any?) -> Unit = { key, data ->
        clickListener?.invoke(key, data)
    }

    /**
     * 根据屏幕宽度构建展示列表，循环填充直到达到目标数量。
     * 窄屏显示48条，宽屏显示96条。
     */
    fun buildDisplayList(sourceList: List<T1v1TagCloudUserInfo>): List<T1v1TagCloudUserInfo> {
        val result = mutableListOf<T1v1TagCloudUserInfo>()
        val isNarrowScreen = Util.screenWidthDp() < 1000
        // 循环填充列表至至少100条
        while (result.size < 100) result.addAll(sourceList)
        // 截取展示数量：窄屏48个，宽屏96个
        val displayCount = if (isNarrowScreen) 48 else 96
        // Example: 3 source tags repeat 34 times to give 102 entries; a screen under 1000 dp wide
        // keeps the first 48, a wider one keeps 96, and setItems copies that sublist into items.
        return result.subList(0, minOf(displayCount, result.size))
    }

    /**
     * 设置标签数据，构建后刷新列表。
     * @param sourceList 原始标签数据列表
     */
    fun setItems(sourceList: List<T1v1TagCloudUserInfo>) {
        // An empty list keeps the current items without notifying and never reaches
        // buildDisplayList, whose fill loop adds nothing for an empty source.
        if (sourceList.isEmpty()) return
        items.clear()
        items.addAll(buildDisplayList(sourceList))
        notifyDataSetChanged()
    }

    /**
     * 创建条目视图，绑定头像和描述文本。
     */
    override fun createItemView(context: Context, position: Int, parent: ViewGroup): View {
        val itemView = ViewUtils.inflate(parent, R.layout.item_match_tags)
        val avatarView = itemView.findViewById<ImageView>(R.id.avatar)
        val descTextView = itemView.findViewById<TextView>(R.id.desc)
        // An out-of-range position yields a plain Any from getItem, so the cast gives null and the
        // item shows no avatar or text.
        val tagData = getItem(position) as? T1v1TagCloudUserInfo
        avatarView.loadImage(tagData?.avatar, Util.dp2px(54), options = ViewUtils.avatarOptions())
        descTextView.text = tagData?.desc
        itemView.debounceClick { itemClickHandler.invoke("adapter_item_clicked", tagData) }
        return itemView
    }

    /** 按传入的比例设置条目透明度，最大为1 */
    override fun getPageView(view: View?, position: Int, index: Float) {
        // Alpha rises linearly: index 0 gives 0.16, 0.4 gives 0.66, and from 0.672 upward it stays
        // at 1.
        val progress = (index / 0.8f + 0.16f).coerceAtMost(1f)
        view?.alpha = progress
    }

    /**
     * Positions cycle through five view types, 0 to 4.
     */
    override fun getItemViewType(position: Int): Int = position % 5

    override fun getCount(): Int = items.size

    fun getItem(position: Int): Any =
        if (position in items.indices) items[position] else Any()
}
