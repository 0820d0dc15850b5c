/*
 * Bottom-sheet version of the system message list. onWindowCreated sizes the window to full width
 * and 60% of screen height and docks it at the bottom. onViewCreated places SysMsgListFragment
 * with the "dialog" tag, and the title-bar back button dismisses the sheet.
 */
package zyx.unico.sdk.main.letter.conversationlist.system

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.databinding.LayoutSysMsgListBinding
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.tools.Util

class SysMsgListDialogFragment : PureBaseDialogFragment() {
    private var _binding: LayoutSysMsgListBinding? = null
    private val binding get() = _binding!!

    override fun onWindowCreated(win: Window) {
        win.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        win.decorView.setPadding(0, 0, 0, 0)
        win.attributes = win.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            // For example, a screen height of 2000 gives 1200 px. toInt truncates any fraction.
            height = (Util.getScreenHeight() * 0.6f).toInt()
        }
        win.setGravity(Gravity.BOTTOM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // onCreateView keeps the binding in _binding, which binding then reads.
        _binding = _binding ?: LayoutSysMsgListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rounded-top background suits a sheet docked at the bottom.
        binding.titleBar.binding.titleRoot.setBackgroundResource(R.drawable.shape_ffffff_15_top)

        binding.titleBar.binding.back.setOnClickListener(this::onCloseClick)

        // Using childFragmentManager ties the list fragment to this dialog's lifecycle.
        childFragmentManager.beginTransaction()
            .replace(R.id.frame, SysMsgListFragment.newInstance("dialog"))
            .commit()
    }

    private fun onCloseClick(view: View) {
        // Allowing state loss lets the close proceed even after the host has saved its state.
        dismissAllowingStateLoss()
    }
}
