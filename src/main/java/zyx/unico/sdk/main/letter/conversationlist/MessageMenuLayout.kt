package zyx.unico.sdk.main.letter.conversationlist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.hiquan.R
import core.binding.MessageMenuBinding
import app.config.ConfigManager
import app.base.ThemeSettings
import core.signin.SignRewardChecker
import core.signin.SignRewardPresenter
import core.signin.SwSignRewardPresenter
import core.visitor.VisitorRepository
import zyx.unico.sdk.main.closefriend.CloseFriendActivity
import zyx.unico.sdk.main.driftbottle.DriftBottleActivity
import zyx.unico.sdk.main.personal.visitorhistory.MineVisitorActivity
import zyx.unico.sdk.main.signreward.SignRewardV2DialogFragment
import zyx.unico.sdk.main.signreward.SwSignRewardV2DialogFragment
import zyx.unico.sdk.main.vips.girlvip.GirlVipDetailsActivity
import zyx.unico.sdk.main.vips.svip.SVipDetailsActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * Shortcut row for the conversation list; each entry has an icon and a label, and both respond to
 * taps.
 */
class MessageMenuLayout @JvmOverloads constructor(
context: Context,
attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflating with this as parent puts the binding's views directly inside this
     * ConstraintLayout.
     */
    private val binding: MessageMenuBinding =
        MessageMenuBinding.inflate(LayoutInflater.from(context), this)

    private fun bindMenuItems() {
        binding.msgDriftIv.isVisible = !ConfigManager.instance.isDriftClosed()
        binding.msgDriftTv.isVisible = !ConfigManager.instance.isDriftClosed()

        binding.msgDriftIv.debounceClick { DriftBottleActivity.start(it.context, "Message") }
        binding.msgDriftTv.debounceClick { DriftBottleActivity.start(it.context, "Message") }

        binding.msgSeemeIv.debounceClick { MineVisitorActivity.start(it.context) }
        binding.msgSeemeTv.debounceClick { MineVisitorActivity.start(it.context) }

        binding.msgOtherTv.debounceClick { openVipOrSignPage() }
        binding.msgOtherIv.debounceClick { openVipOrSignPage() }

        binding.msgCloseFriend.debounceClick { CloseFriendActivity.start(it.context) }
        binding.msgCloseFriendText.debounceClick { CloseFriendActivity.start(it.context) }
    }

    private fun openVipOrSignPage() {
        if (Util.currentUser().gender == 1) {
            if (Util.currentUser().vipFlag != 2) {
                SVipDetailsActivity.start(context, "homeMessage")
            } else {
                // vipFlag 2: show the sign-in reward dialog instead of the VIP page
                val activity = ViewUtils.findActivity(this) ?: return
                // The dialog is shown only from the checker's callback, never directly.
                SignRewardChecker.check(activity) {
                    // The theme flag chooses the dialog and presenter pair; sign success is
                    // handled only when the callback gives non-null info.
                    if (ThemeSettings.isSwSignRewardEnabled()) {
                        SwSignRewardV2DialogFragment.newInstance()
                            .setCallback { info -> info?.let { context?.let { it1 -> SwSignRewardPresenter(it1).handleSignSuccess(it)} } }
                            .show(activity.supportFragmentManager)
                    } else {
                        SignRewardV2DialogFragment.newInstance()
                            .setCallback { info -> info?.let { context?.let { it1 -> SignRewardPresenter(it1).handleSignSuccess(it)} } }
                            .show(activity.supportFragmentManager)
                    }
                }
            }
        } else {
            GirlVipDetailsActivity.start(context, "homeMessage")
        }
    }

    /**
     * These branches must match openVipOrSignPage so each label leads to its matching page. Both
     * branches make the entry visible.
     */
    fun updateOtherMenu() {
        if (Util.currentUser().gender == 1) {
                binding.msgOtherTv.isVisible = true
                binding.msgOtherIv.isVisible = true
            if (Util.currentUser().vipFlag != 2) {
                binding.msgOtherTv.text = "送60分钟视频"
                binding.msgOtherIv.setImageResource(R.mipmap.msg_mysvip_icon)
                binding.msgOtherTv.setTextColor(0xFFC98940.toInt())
            } else {
                binding.msgOtherTv.text = "签到"
                binding.msgOtherIv.setImageResource(R.mipmap.msg_mysign_icon)
                binding.msgOtherTv.setTextColor(0xFF7B7B7B.toInt())
            }
        } else {
                binding.msgOtherTv.isVisible = true
                binding.msgOtherIv.isVisible = true
                binding.msgOtherIv.setImageResource(R.mipmap.msg_myvip_icon)
                binding.msgOtherTv.text = "增长收益"
                binding.msgOtherTv.setTextColor(0xFFC98940.toInt())
        }
    }

    private val visitorUnreadObserver = Observer<Boolean> {
        binding.vVisitorUnread.isVisible = it
    }

    /**
     * User info and drift config are read only here, so changes appear on the next attach or an
     * explicit updateOtherMenu call.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is tied to the owner's lifecycle, so the unread dot stops updating once
        // that owner is destroyed; a detach removes it and the next attach adds it again.
        VisitorRepository.visitorUnread().observe(ViewUtils.requireLifecycleOwner(this), visitorUnreadObserver)
        updateOtherMenu()
        bindMenuItems()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VisitorRepository.visitorUnread().removeObserver(visitorUnreadObserver)
    }
}
