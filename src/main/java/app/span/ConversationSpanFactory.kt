package app.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import app.text.SpannableBuilder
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

    /** The nickname, coloured gold from noble level 1 up. */
    fun appendNickname(sb: SpannableBuilder, name: String?, nobleLevel: Int): SpannableBuilder =
        if (nobleLevel > 0) sb.appendSpan(name ?: "", ForegroundColorSpan(0xFFE0A93B.toInt())) else sb.append(name ?: "") as SpannableBuilder

    fun appendNobleLevel(sb: SpannableBuilder, context: Context, level: Int): SpannableBuilder =
        if (level > 0) sb.appendSpan(" 爵$level", ForegroundColorSpan(0xFFE0A93B.toInt())) else sb

    fun appendVip(sb: SpannableBuilder, context: Context, vipFlag: Int): SpannableBuilder =
        if (vipFlag > 0) sb.appendSpan(" VIP", ForegroundColorSpan(0xFFFF5475.toInt())) else sb

    /** The real-person mark for a verified member (status 2). */
    fun appendRealPerson(sb: SpannableBuilder, context: Context, status: Int): SpannableBuilder =
        if (status == 2) sb.appendSpan(" 真人", ForegroundColorSpan(0xFF2EB872.toInt())) else sb

    fun appendChatFlag(sb: SpannableBuilder, context: Context, text: String?): SpannableBuilder =
        if (text.isNullOrEmpty()) sb else sb.appendSpan(" $text", ForegroundColorSpan(0xFF999999.toInt()))

    /** The level badge: a woman's (gender 2) charm level [memberLevel], a man's wealth level [financeLevel]; nothing at level 0. */
    fun appendLevelBadge(sb: SpannableBuilder, context: Context, gender: Int, memberLevel: Int, financeLevel: Int): SpannableBuilder {
        val level = if (gender == 2) memberLevel else financeLevel
        return if (level > 0) sb.appendSpan(" Lv$level", ForegroundColorSpan(if (gender == 2) 0xFFFF6FA0.toInt() else 0xFF4FA3FF.toInt())) else sb
    }

    /** The guard medal of a member who guards someone. */
    fun appendGuardMedal(sb: SpannableBuilder, context: Context, guardMedal: Int?): SpannableBuilder =
        if ((guardMedal ?: 0) > 0) sb.appendSpan(" 守护", ForegroundColorSpan(0xFF9B59FF.toInt())) else sb

    /** The device tag of a member on an iPhone, when [show]. */
    fun appendDeviceTag(sb: SpannableBuilder, context: Context, show: Boolean): SpannableBuilder =
        if (show) sb.appendSpan(" iPhone", ForegroundColorSpan(0xFF888888.toInt())) else sb

    /** The colour of a noble's or VIP's nickname ("#RRGGBB"); null for the plain colour. */
    fun nicknameColor(nobleLevel: Int, vipFlag: Int): String? = when {
        nobleLevel > 0 -> "#E0A93B"
        vipFlag > 0 -> "#FF5475"
        else -> null
    }

    /** The super-fate (超级缘分) mark of a member the server matched with the viewer ([tag] 1). */
    fun appendSuperFateTag(sb: SpannableBuilder, context: Context, tag: Int): SpannableBuilder =
        if (tag > 0) sb.appendSpan(" 超级缘分", ForegroundColorSpan(0xFFFF7A45.toInt())) else sb
}
