/*
 * Shows the egg game's rule page in a bare WebView, with the URL handed in through newInstance's
 * arguments.
 */
package zyx.unico.sdk.main.game.egg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import zyx.unico.sdk.basic.PureBaseFragment

/** The egg game's rules: the rule page at the given URL. */
class EggRuleFragment : PureBaseFragment() {
    companion object {
        fun newInstance(url: String) = EggRuleFragment().apply { arguments = Bundle().apply { putString("url", url) } }
    }

    /**
     * A null or empty URL leaves the WebView blank instead of loading it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply { arguments?.getString("url")?.takeIf { it.isNotEmpty() }?.let { loadUrl(it) } }
}
