/*
 * Builds the egg game page in code as a centered title and a 更多 button. Once the view exists, it
 * asks the server for the egg info. The reply's ruleUrl is kept in a field that the button reads
 * at tap time and hands to EggMoreFragment.
 */
package zyx.unico.sdk.main.game.gamecenter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.api.AccountManager
import app.api.ApiCallback
import app.api.eggInfo
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.main.game.egg.EggMoreFragment
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The "smash golden eggs" game page; its "more" button opens the history, ranking and rules. */
class GEggFragment : PureBaseFragment() {
    companion object {
        fun newInstance(sourceType: Int, targetId: Int) = GEggFragment().apply {
            arguments = Bundle().apply { putInt("sourceType", sourceType); putInt("targetId", targetId) }
        }
    }

    /**
     * This is null until the eggInfo reply arrives, and it stays null if the request fails or the
     * reply has no ruleUrl key. A tap before then opens EggMoreFragment with null.
     */
    private var ruleUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(TextView(context).apply { text = "砸金蛋"; textSize = 22f; setPadding(0, 48, 0, 24) })
            addView(TextView(context).apply {
                text = "更多"
                textSize = 16f
                setPadding(32, 16, 32, 16)
                debounceClick { EggMoreFragment(ruleUrl).show(childFragmentManager, "eggMore") }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Running in onViewCreated lets the request use viewLifecycleOwner, which is only
        // available once the view has been created.
        AccountManager.getInstance(viewLifecycleOwner).eggInfo(object : ApiCallback<Map<String, String>>() {
            override fun onSuccess(data: Map<String, String>) {
                ruleUrl = data["ruleUrl"]
            }

            override fun onFailure(t: Throwable) {}
        })
    }
}
