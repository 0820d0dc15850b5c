package app.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import zyx.unico.sdk.tools.Util

/** Badges shown next to nicknames. */
object ConversationSpanFactory {
    /** The gender and age badge: "♀ 22" on pink for women (2), "♂ 22" on blue otherwise. */
    fun getGenderBitmap(gender: Int, age: Int): Bitmap = badge(gender, (if (gender == 2) "♀" else "♂") + " " + age)

    private fun badge(gender: Int, text: String): Bitmap {
        val height = Util.dp2px(14)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = height * 0.75f; color = Color.WHITE }
        val width = (paint.measureText(text) + height * 0.6f).toInt().coerceAtLeast(height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = if (gender == 2) 0xFFFF6FA0.toInt() else 0xFF4FA3FF.toInt() }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), height / 2f, height / 2f, bg)
        canvas.drawText(text, height * 0.3f, height * 0.78f, paint)
        return bitmap
    }

    /**
     * The gender and age badge, over the text "♀22" / "♂22"; without the age while it is unknown (0),
     * and nothing for an unknown gender (0).
     */
    fun <T : SpannableStringBuilder> appendGenderAge(sb: T, context: Context, gender: Int, age: Int): T {
        if (gender == 0) return sb
        val start = sb.length
        val text = (if (gender == 2) "♀" else "♂") + (if (age > 0) age.toString() else "")
        sb.append(text)
        val bitmap = if (age > 0) getGenderBitmap(gender, age) else badge(gender, text)
        sb.setSpan(ImageSpan(context, bitmap), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }
}
