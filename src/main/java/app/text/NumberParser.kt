package app.text

/** Numbers from config text; null for text that is not one. */
object NumberParser {
    fun parseIntOrNull(text: String): Int? = text.trim().toIntOrNull()

    fun parseLongOrNull(text: String): Long? = text.trim().toLongOrNull()
}
