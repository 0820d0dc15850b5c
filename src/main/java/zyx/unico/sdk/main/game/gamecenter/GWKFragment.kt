/*
 * Shows the gold-mining game as a centered title, and asks MiningTipDialog on every resume whether
 * to show its tip.
 */
package zyx.unico.sdk.main.game.gamecenter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.privolio.MiningTipDialog
import zyx.unico.sdk.basic.PureBaseFragment

/** The gold-mining game page; the first time it shows, the mining tutorial comes up. */
class GWKFragment : PureBaseFragment() {
    companion object {
        fun newInstance() = GWKFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "黄金矿工"; textSize = 22f; gravity = Gravity.CENTER_HORIZONTAL; setPadding(0, 48, 0, 0) }

    override fun onResume() {
        super.onResume()
        // This is called on each resume, not once, so any first-time rule has to live in
        // MiningTipDialog.showIfNeeded.
        MiningTipDialog.showIfNeeded(requireContext())
    }
}
