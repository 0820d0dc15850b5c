/*
 * Shows a bottom-anchored purchase dialog where the user types a quantity and buys it. Each edit
 * of the quantity field is capped at 10000, and the dialog asks AccountManager for the cost, which
 * fills the total line. Buying calls AccountManager, then has JallaLixManager reload today's data
 * and closes the dialog. While shown, the dialog observes JallaLixManager.buyJallaLixInfo to fill
 * its title images and tips, and stops observing when it actually closes. Keyboard focus is
 * tracked so that a dismiss request first only hides the keyboard.
 */
package pa.jallalix

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.hiquan.R
import app.ids.ResourceUtil
import app.dialog.BaseDialog
import pa.text.TextWatcherAdapter
import pa.observable.Observer
import pa.databinding.DialogBinding
import app.api.AccountManager
import app.api.ApiCallback
import app.track.ClickTracker
import zyx.unico.sdk.bean.BuyChatUpInfo
import zyx.unico.sdk.main.personal.heartlevel.GirlHeartLevelActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class JallaLixDialog(context: Context) : BaseDialog(context, 0) {
    private val binding = DialogBinding.inflate(
        LayoutInflater.from(context)
    )

    private val inputMethodManager by lazy {
        context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as? InputMethodManager
    }

    /**
     * Last accepted quantity, kept in 0..10000 by the text listener; the buy button reads it.
     */
    private var inputCount = 0
    //是否获取焦点
    private var inputFocused = false

    init {
        setupWindow()
        setCancelable(true)
        setContentView(binding.root)
        setCanceledOnTouchOutside(true)

        binding.inputJallaLixCount.addTextChangedListener(TextWatcherAdapter(5, binding.inputJallaLixCount) {
            // An empty field counts as 0, which resets the total to zero coins without asking the
            // server.
            inputCount = if (!binding.inputJallaLixCount.text.isNullOrEmpty()) binding.inputJallaLixCount.text.toString().toInt() else 0
            if (inputCount <= 0) {
                binding.totalText.text = "共计：0"+ ResourceUtil.getString(R.string.coin_td)
                return@TextWatcherAdapter
            }
            // Example: typing 12000 stores 10000, rewrites the field to 10000 and moves the cursor
            // to its end, so the cost request uses 10000.
            if (inputCount > 10000) {
                inputCount = 10000
                binding.inputJallaLixCount.setText("10000")
                binding.inputJallaLixCount.setSelection(binding.inputJallaLixCount.text.toString().length)
            }
            refreshTotal(inputCount)
        })

        binding.seeHeartLevel.debounceClick {
            GirlHeartLevelActivity.start(it.context)
            // The keyboard is hidden before dismiss so that inputFocused is false and dismiss
            // really closes the dialog.
            hideInput()
            dismiss()
        }

        binding.buyJallaLixButton.debounceClick {
            hideInput()
            // A quantity of 0 or less shows a toast and sends no purchase.
            if (inputCount <= 0) {
                Util.showToast("购买数量不能小于一条哦~")
                return@debounceClick
            }
            purchase(inputCount)
        }

        binding.inputJallaLixCount.setOnFocusChangeListener { view, hasFocus ->
            ClickTracker.track(view, hasFocus)
            inputFocused = hasFocus
        }
    }

    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BaseDialog_AnimationStyle)
            setDimAmount(0.8f)
        }
    }

    override fun dismiss() {
        // While the field has focus, the first dismiss only hides the keyboard; the next one
        // removes the observer and closes the dialog.
        if (inputFocused) {
            hideInput()
        } else {
            JallaLixManager.buyJallaLixInfo.removeObserver(infoListener)
            super.dismiss()
        }
    }

    override fun show() {
        super.show()
        // Starts a fresh load of the purchase info and subscribes to it; dismiss removes this same
        // listener.
        JallaLixManager.loadBuyJallaLixInfo()
        JallaLixManager.buyJallaLixInfo.observe(infoListener)
    }

    private val infoListener = Observer<BuyChatUpInfo> {
        showInfo(it)
    }

    private fun showInfo(bean: BuyChatUpInfo) {
        binding.titleView1.loadImage(bean.title1Url)
        binding.titleView2.loadImage(bean.title2Url)
        binding.titleView3.loadImage(bean.title3Url)
        binding.bottomTips.text = bean.bottomTips
        // Any new info resets the total line to zero, even if a quantity is already typed.
        binding.totalText.text = "共计：0"+ ResourceUtil.getString(R.string.coin_td)
    }

    private fun hideInput() {
        // Clearing inputFocused here lets a later dismiss go through to the real close.
        getInputMethodManager()?.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        binding.inputJallaLixCount.clearFocus()
        inputFocused = false
    }

    private fun purchase(count: Int) {
        AccountManager.getInstance().buyJallaLix(count, object : ApiCallback<Any>() {
            override fun onSuccess(result: Any?) {
                JallaLixManager.loadTodayJallaLix()
                Util.showToast("聊天购买成功~")
                // This closes the dialog because the buy button called hideInput before
                // purchasing, which cleared the focus flag.
                dismiss()
            }
        })
    }

    @JvmName("findInputMethodManager") private fun getInputMethodManager(): InputMethodManager? {
        return inputMethodManager
    }

    private fun refreshTotal(count: Int) {
        AccountManager.getInstance().getJallaLixCost(count, object : ApiCallback<Any>() {
            override fun onSuccess(result: Any?) {
                // The cost result is read as a Number and shown as the coin total.
                showTotal((result as Number).toInt())
            }

            private fun showTotal(total: Int) {
                binding.totalText.text = "共计：$total"+ ResourceUtil.getString(R.string.coin_td)
            }
        })
    }
}
