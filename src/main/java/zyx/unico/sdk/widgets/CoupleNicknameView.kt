package zyx.unico.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.config.BubbleImageLoader

/** A couple's nickname badge: the name in its colour with an outline, on the couple's background image. */
class CoupleNicknameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Sizes in px; [isMyMessage] puts the name at the end (the sender's side). */
    fun setNickSpan(bg: String, nickName: String, nickSize: Int, nickColor: Int, strokeSize: Int, strokeColor: Int, isMyMessage: Boolean) {
        text = nickName
        setTextSize(TypedValue.COMPLEX_UNIT_PX, nickSize.toFloat())
        setTextColor(nickColor)
        // the outline: a shadow of the stroke's width all round the letters
        setShadowLayer(strokeSize.toFloat(), 0f, 0f, strokeColor)
        gravity = (if (isMyMessage) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
        BubbleImageLoader.loadBubble(bg, this)
    }
}
