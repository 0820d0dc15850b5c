package zyx.unico.sdk.bean

/**
 * Rich text from the server: [content] with "{0}", "{1}"… standing for [params], and the bubbles
 * (9-patch image and text colour, for the sender's and the other side's rows) to draw it in.
 */
data class PaoDaoInfo(
    val content: String? = null,
    val params: List<Param>? = null,
    val selfBubbleUrl9: String? = null,
    val selfBubbleTextColor: String? = null,
    val otherBubbleUrl9: String? = null,
    val otherBubbleTextColor: String? = null,
) {
    /** A highlighted part: its text and colour, and the page a tap on it opens. */
    data class Param(val text: String? = null, val color: String? = null, val url: String? = null)
}
