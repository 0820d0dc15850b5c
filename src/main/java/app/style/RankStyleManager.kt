package app.style

import zyx.unico.sdk.bean.RankConfigInfo

/** The ranking tabs' look from the server, kept by the ranking screen while it is loaded. */
object RankStyleManager {
    private var style: RankConfigInfo? = null

    fun getStyle(): RankConfigInfo? = style

    fun setStyle(style: RankConfigInfo?) {
        this.style = style
    }
}
