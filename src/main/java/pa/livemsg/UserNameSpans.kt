package pa.livemsg

import android.content.Context
import android.text.style.ForegroundColorSpan
import app.text.SpannableBuilder
import zyx.unico.sdk.main.live.message.LiveMessage

/** How the room's chat writes a member: the name in the name colour, then the room role. */
object UserNameSpans {
    private const val NAME_COLOR = 0xFF8FD3FF.toInt()
    private const val ROLE_COLOR = 0xFFFFB74D.toInt()

    fun appendName(context: Context, builder: SpannableBuilder, member: LiveMessage.Member?) {
        builder.appendSpan(member?.nickName?.ifEmpty { null } ?: "神秘人", ForegroundColorSpan(NAME_COLOR))
    }

    /** "[房主]" for the host, "[管理员]" for a manager; nothing for anyone else. */
    fun appendNameSuffix(context: Context, builder: SpannableBuilder, member: LiveMessage.Member?) {
        when (member?.role) {
            1 -> builder.appendSpan("[房主]", ForegroundColorSpan(ROLE_COLOR))
            2 -> builder.appendSpan("[管理员]", ForegroundColorSpan(ROLE_COLOR))
        }
    }
}
