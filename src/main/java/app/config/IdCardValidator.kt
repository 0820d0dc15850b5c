package app.config

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** Checks Chinese resident ID numbers: the old 15-digit form and the 18-character form with its check character. */
object IdCardValidator {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECKS = "10X98765432"

    /** 15 digits, with a real birth date (yyMMdd) at positions 7-12. */
    fun isValid15(id: String): Boolean = id.length == 15 && id.all { it.isDigit() } && isDate("19" + id.substring(6, 12))

    /** 17 digits, a real birth date (yyyyMMdd) at positions 7-14, and the check character the weights give. */
    fun isValid18(id: String): Boolean {
        if (id.length != 18 || !id.substring(0, 17).all { it.isDigit() } || !isDate(id.substring(6, 14))) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return id[17].uppercaseChar() == CHECKS[sum % 11]
    }

    private fun isDate(text: String): Boolean = try {
        SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }.parse(text) != null
    } catch (e: ParseException) {
        false
    }
}
