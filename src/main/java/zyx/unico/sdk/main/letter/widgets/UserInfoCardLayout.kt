/*
 * Fills a card from a PrivateDetailBean. After inflation it wires one debounced click on the card
 * view, which passes the clicked view and the stored bean to the callback given to setCallback.
 */
package zyx.unico.sdk.main.letter.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.bean.PrivateDetailBean
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** A member's card in a chat (root of item_user_info_card): avatar, nickname, age and city; a tap hands the member to the callback. */
class UserInfoCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var data: PrivateDetailBean? = null
    private var callback: ((View, PrivateDetailBean) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A tap does nothing before set gives a non-null bean, or while no callback is set.
        findViewById<View>(R.id.card).debounceClick { view -> data?.let { callback?.invoke(view, it) } }
    }

    fun set(bean: PrivateDetailBean?) {
        data = bean
        findViewById<ImageView>(R.id.avatar).loadImage(bean?.profilePicture, options = ViewUtils.avatarOptions())
        findViewById<TextView>(R.id.nickName).text = bean?.nickName
        // The age shows only above zero and the city only when not empty. An age of 25 with no
        // city gives just the age, both are joined by a dot, and neither gives an empty line.
        findViewById<TextView>(R.id.info).text = listOfNotNull(bean?.age?.takeIf { it > 0 }?.let { "${it}岁" }, bean?.city?.takeIf { it.isNotEmpty() })
            .joinToString(" · ")
    }

    fun setCallback(callback: (View, PrivateDetailBean) -> Unit) {
        this.callback = callback
    }
}
