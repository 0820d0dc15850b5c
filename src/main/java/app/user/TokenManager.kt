package app.user

import zyx.unico.sdk.tools.Util

/** The session token of the logged-in member; empty when nobody is logged in. */
object TokenManager {
    private const val KEY = "token"
    private val clearedListeners = LinkedHashSet<() -> Unit>()

    fun getToken(): String = Util.getString(KEY) ?: ""

    fun saveToken(token: String) = Util.saveString(KEY, token)

    fun clear() {
        Util.saveString(KEY, null)
        clearedListeners.toList().forEach { it() }
    }

    /** [listener] runs on each [clear] until it is removed. */
    fun addClearedListener(listener: () -> Unit) {
        clearedListeners.add(listener)
    }

    fun removeClearedListener(listener: () -> Unit) {
        clearedListeners.remove(listener)
    }
}
