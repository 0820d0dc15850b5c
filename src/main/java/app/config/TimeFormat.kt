package app.config

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as text and back, in the device's time zone. */
object TimeFormat {
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    fun parse(text: String, pattern: String): Long = SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!.time
}
