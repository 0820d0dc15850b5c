package app.config

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Times as text and back, in the device's time zone. */
object TimeFormat {
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    fun parse(text: String, pattern: String): Long = SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!.time

    /** How long ago [time] was at [now] (both ms): 刚刚, N分钟前, N小时前, N天前, then the date. */
    fun formatRelative(now: Long, time: Long): String {
        val minutes = (now - time) / 60_000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)}天前"
            sameYear(now, time) -> format(time, "MM-dd")
            else -> format(time, "yyyy-MM-dd")
        }
    }

    /** A length of [seconds] as a clock shows it: 05:09, or 1:02:03 from an hour on. */
    fun formatDuration(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%02d:%02d", m, s)
    }

    private fun sameYear(a: Long, b: Long) =
        Calendar.getInstance().apply { timeInMillis = a }.get(Calendar.YEAR) == Calendar.getInstance().apply { timeInMillis = b }.get(Calendar.YEAR)
}
