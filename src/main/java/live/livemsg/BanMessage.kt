package live.livemsg

import org.json.JSONObject

/** The system's notice that a member was muted; the chat list leaves it out. */
class BanMessage(data: JSONObject) : SystemMessage(data)
