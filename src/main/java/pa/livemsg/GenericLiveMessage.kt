/*
 * A live message with no behavior beyond the base LiveMessage built from JSON.
 */
package pa.livemsg

import org.json.JSONObject
import zyx.unico.sdk.main.live.message.LiveMessage

class GenericLiveMessage(data: JSONObject) : LiveMessage(data)
