package zyx.unico.sdk.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.config.BubbleImageLoader

/** A couple's nickname badge: the name in its colour with an outline, on the couple's background image. */
class CoupleNicknameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var strokeSize = 0
    private var strokeColor = 0

    /** Sizes in px; [isMyMessage] puts the name at the end (the sender's side). */
    fun setNickSpan(bg: String, nickName: String, nickSize: Int, nickColor: Int, strokeSize: Int, strokeColor: Int, isMyMessage: Boolean) {
        this.strokeSize = strokeSize
        this.strokeColor = strokeColor
        text = nickName
        setTextSize(TypedValue.COMPLEX_UNIT_PX, nickSize.toFloat())
        setTextColor(nickColor)
        gravity = (if (isMyMessage) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
        BubbleImageLoader.loadBubble(bg, this)
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeSize > 0) {
            // the outline first, under the filled text
            val fill = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeSize.toFloat()
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(fill)
        }
        super.onDraw(canvas)
    }
}
