/*
 * Reads liveEndType from the message's extra object. It is null when extra is missing and 0 when
 * the key is absent.
 */
package pa.livemsg

import org.json.JSONObject
import zyx.unico.sdk.main.live.message.LiveMessage

class LiveEndMessage(data: JSONObject) : LiveMessage(data) {
    val liveEndType: Int?
    init {
        val extra = data.optJSONObject("extra")
        liveEndType = extra?.optInt("liveEndType", 0)
    }
}
