package app.config

import android.widget.TextView

/** Nickname styling by VIP flag. */
object VipStyler {
    /** A VIP's (flag above 0) nickname shows in the VIP red, others in the plain dark grey. */
    fun applyVipStyle(vipFlag: Int, view: TextView) {
        view.setTextColor(if (vipFlag > 0) 0xFFFF5475.toInt() else 0xFF323333.toInt())
    }
}
