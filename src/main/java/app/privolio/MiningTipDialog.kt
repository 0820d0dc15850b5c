/*
 * Shows a four-image tutorial in a full-width dialog pinned to the bottom until the user has
 * tapped through it once. showIfNeeded checks a stored flag, and Builder sizes the window and
 * wires the click handler. Each tap on the image advances step, and the tap after the last image
 * stores the flag and closes the dialog. While shown, the dialog also listens for a local
 * "wkDismissed" broadcast that closes it without storing the flag.
 */
package app.privolio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import app.databinding.MiningTipBinding
import app.dialog.BaseDialog
import com.hiquan.R
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class MiningTipDialog private constructor(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    companion object {
        fun showIfNeeded(context: Context) {
            // The flag is written only by the final tutorial tap, so a dialog closed by the
            // broadcast appears again on the next call.
            val shown = Util.getPrefBoolean("privoLio", false,"remind")
            if (!shown) {
                Builder(context).build().show()
            }
        }
    }
    private var _binding: MiningTipBinding? = null

    /**
     * Counts taps on the image: 0 shows the first image, 1 to 3 show the next ones, and 4 or more
     * ends the tutorial.
     */
    private var step = 0
    class Builder(private val context: Context) {

        fun build(): MiningTipDialog {
            val dialog = MiningTipDialog(context, R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            dialog.window?.setWindowAnimations(R.style.Animation_FadeInOut)
            dialog.window?.decorView?.setPadding(0, 0, 0, 0)
            dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window?.attributes?.height = Util.dp2px(529)
            // Writing the attributes back applies the width and height changes made above to the
            // window.
            dialog.window?.attributes = dialog.window?.attributes
            dialog.window?.setGravity(Gravity.BOTTOM)


            val binding = MiningTipBinding.inflate(LayoutInflater.from(context))
            dialog._binding = binding

            // Must follow the assignment above, because startTutorial reads binding, whose getter
            // throws while _binding is null.
            dialog.startTutorial()
            dialog.setContentView(binding.root)
            // Neither outside touches nor back close it, so it ends only through the tap sequence
            // or the broadcast.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            return dialog
        }
    }

    private val receiver by lazy { DismissReceiver(this) }
    private class DismissReceiver(private val dialog: MiningTipDialog) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "wkDismissed" -> {
                    dialog.dismiss()
                }
            }
        }
    }

    override fun show() {
        super.show()
        // Registered in show and removed in dismiss, so the receiver listens only while the dialog
        // is up.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Util.appContext()).registerReceiver(receiver, IntentFilter("wkDismissed"))
    }

    override fun dismiss() {
        super.dismiss()
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Util.appContext()).unregisterReceiver(receiver)
    }
    private fun startTutorial() {

        binding.stepImage.setImageResource(R.mipmap.game_mining_tip1)

        binding.stepImage.debounceClick {

            // Four taps in all: taps one to three swap in images two to four, and the fourth
            // stores the flag and dismisses.
            step++
            when (step) {
                1 -> {
                    binding.stepImage.setImageResource(R.mipmap.game_mining_tip2)
                }
                2 -> {
                    binding.stepImage.setImageResource(R.mipmap.game_mining_tip3)
                }
                3 -> {
                    binding.stepImage.setImageResource(R.mipmap.game_mining_tip4)
                }
                else -> {
                    //标记已看过弹窗
                    Util.putPref("privoLio", true,"remind")
                    this.dismiss()
                }
            }
        }

    }
    /**
     * Non-null view of _binding, valid only after build() has assigned it.
     */
    private val binding: MiningTipBinding
        get() = _binding!!
}
