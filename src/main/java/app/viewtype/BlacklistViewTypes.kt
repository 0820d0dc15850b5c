package app.viewtype

/** Row types of the blacklist. */
enum class BlacklistViewTypes(private val type: Int) {
    ITEM(1);

    fun viewType() = type
}
