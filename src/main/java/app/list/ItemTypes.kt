package app.list

/** Row types every list shares; a list's own types are positive. */
enum class ItemTypes(private val type: Int) {
    EMPTY(-1);

    fun viewType() = type
}
