/*
 * Shows the treasure-loot game page as a single centered title; newInstance puts sourceType and
 * targetId into the arguments bundle.
 */
package zyx.unico.sdk.main.game.gamecenter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import zyx.unico.sdk.basic.PureBaseFragment

/** The treasure-loot game page. */
class GZPFragment : PureBaseFragment() {
    companion object {
        fun newInstance(sourceType: Int, targetId: Int) = GZPFragment().apply {
            arguments = Bundle().apply { putInt("sourceType", sourceType); putInt("targetId", targetId) }
        }
    }

    /**
     * The title is padded 48 px from the top; this padding is in raw pixels, not dp.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "夺宝"; textSize = 22f; gravity = Gravity.CENTER_HORIZONTAL; setPadding(0, 48, 0, 0) }
}
