package app.text

/** Numbers from the server's text values; null for text that is no number. */
object NumberParser {
    fun parseIntOrNull(text: String): Int? = text.trim().toIntOrNull()

    fun parseLongOrNull(text: String): Long? = text.trim().toLongOrNull()
}
