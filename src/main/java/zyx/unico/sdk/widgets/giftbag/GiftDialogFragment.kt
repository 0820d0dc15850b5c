/*
 * Builds a bottom-anchored dialog with a title row and one container, then adds a single backpack
 * page fragment into that container as a child. The scene code and member id are stored in the
 * arguments by newInstance and read back on every access. onViewCreated opens the repo for this
 * fragment and member, then chooses the page only on first creation. onWindowCreated stretches the
 * window to full width and content height and clears the window background, so only the white
 * layout shows.
 */
package zyx.unico.sdk.widgets.giftbag

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.gift.GiftBagRepo
import audio.lpt.room.gift.TpBagFragment
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.widgets.giftbag.bag.BagFragment

/**
 * The gift panel at the bottom of the screen, giving to member [referId] from the backpack.
 * [refer] is the scene: 4 is the voice room, whose panel shows the room's backpack page.
 */
class GiftDialogFragment : PureBaseDialogFragment() {
    override val cancelable = true
    /**
     * Each access reads the arguments again, so building the fragment without newInstance makes
     * requireArguments throw here.
     */
    private val refer get() = requireArguments().getInt("refer")
    /**
     * The key must match the one newInstance writes.
     */
    private val referId get() = requireArguments().getInt("arg1")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(TextView(context).apply {
                text = getString(R.string.gift_panel_backpack)
                setTextColor(Color.BLACK)
                textSize = 16f
                // Converts 12dp to px by screen density; a density of 3 gives 36px on every side.
                val pad = (12 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
            })
            // onViewCreated adds the page into this id through the child fragment manager, so the
            // id must be present in this view.
            addView(FrameLayout(context).apply { id = R.id.giftPanelPage })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GiftBagRepo.open(this, referId)
        // After recreation the child fragment manager restores the page by itself, and adding it
        // again would stack a second page.
        if (savedInstanceState == null) {
            // Scene 4 gets TpBagFragment; any other value gets BagFragment; both receive the same
            // two arguments.
            val page = if (refer == 4) TpBagFragment.newInstance(refer, referId) else BagFragment.newInstance(refer, referId)
            // commitNow adds the page synchronously, so it exists before onViewCreated returns.
            childFragmentManager.beginTransaction().add(R.id.giftPanelPage, page).commitNow()
        }
    }

    override fun onWindowCreated(win: Window) {
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        win.setGravity(Gravity.BOTTOM)
    }

    companion object {
        fun newInstance(refer: Int, referId: Int) = GiftDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("refer", refer)
                putInt("arg1", referId)
            }
        }
    }
}
