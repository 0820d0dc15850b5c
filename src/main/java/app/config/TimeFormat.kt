package app.config

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as text. */
object TimeFormat {
    /** [millis] in the given SimpleDateFormat [pattern], e.g. "yy/MM/dd HH:mm". */
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
}
