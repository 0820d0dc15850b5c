package app.config

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** Checks Chinese resident ID-card numbers: the old 15-digit and the 18-character form. */
object IdCardValidator {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CHARS = "10X98765432"

    /** 15 digits with a real birth date (yyMMdd, 19xx) at 7-12. */
    fun isValid15(id: String): Boolean =
        id.length == 15 && id.all { it.isDigit() } && isDate("19" + id.substring(6, 12))

    /** 17 digits with a real birth date (yyyyMMdd) at 7-14, then the ISO 7064 check character. */
    fun isValid18(id: String): Boolean {
        if (id.length != 18 || !id.substring(0, 17).all { it.isDigit() }) return false
        if (!isDate(id.substring(6, 14))) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return CHECK_CHARS[sum % 11] == id[17].uppercaseChar()
    }

    private fun isDate(yyyyMMdd: String): Boolean = try {
        SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }.parse(yyyyMMdd) != null
    } catch (e: ParseException) {
        false
    }
}
