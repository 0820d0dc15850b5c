package app.session

import app.recharge.RechargeManager

/** The logged-in member's session data held on the device. */
object SessionManager {
    /** Fetches what a purchase can change again: the wallet. */
    fun refresh() = RechargeManager.refresh()
}
