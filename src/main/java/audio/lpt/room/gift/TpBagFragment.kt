/*
 * Shows the room backpack as a paged gift grid and lets the user either send a chosen gift or, for
 * gifts carrying a jump operation, open a match or game screen instead. One layout binding is held
 * in the companion object and reused: onCreateView detaches it from any old parent, and
 * onViewCreated wires its views, then posts a delayed message whose handler starts observing
 * balance and gift-list data. The selection lives in selectedGift, is mirrored to GiftBagRepo and
 * drives the send button. onDestroyView releases the repo, adapter, listeners, monitor and pending
 * message before calling super.
 */
package audio.lpt.room.gift

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.core.AppContext
import app.databinding.FragmentTpBagBinding
import app.config.NumberFormatter
import app.backpack.GiftAdapter
import app.gift.GiftBagRepo
import app.gift.GiftGroupPopup
import app.gift.GiftMonitor
import app.ids.ResourceUtil
import app.track.ClickTracker
import app.recharge.RechargeManager
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.bean.GiftListBean
import zyx.unico.sdk.main.game.gamecenter.GameCenterActivity
import zyx.unico.sdk.main.t1v1.match.T1v1QuickMatchForBoyActivity
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

// 房间对象背包
class TpBagFragment: PureBaseDialogFragment() {
    /**
     * Null when nothing is checked; both the item callback and the gift-list observer rewrite it
     * and push it to GiftBagRepo.updateSelected.
     */
    private var selectedGift: GiftListBean? = null
    /**
     * Passed to GameCenterActivity.start; setupViews sets it to 1 when referType is 4, otherwise
     * 0.
     */
    private var sendType =  0

    private val sendAnimation: Animation by lazy { AnimationUtils.loadAnimation(requireContext(), R.anim.anims_scale_kick) }

    private val adapter by lazy { GiftAdapter() }

    /**
     * The adapter decides the checked state, so the gift is kept only if it is still checked after
     * select, else the selection clears.
     */
    private val onGiftSelected: (GiftListBean) -> Unit = { gift ->
        adapter.select(gift)

        selectedGift = if (gift.isChecked) gift else null
        updateSendButton(selectedGift)

        GiftBagRepo.updateSelected(selectedGift)
    }

    private val refreshMessageId = 202

    /**
     * Handles only refreshMessageId: it drops any duplicate pending copies before loading, so one
     * batch of observers is added per delivery.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            refreshMessageId -> {
                it.target.removeMessages(refreshMessageId)
                loadBagData()
            }
        }
        true
    }

    private fun setupViews() {
        // Computed here because referType reads the fragment arguments, which exist by the time
        // the view is created.
        sendType = (if (referType == 4) 1 else 0)

        binding.sendBorder.visibility = View.VISIBLE
        // view clicks
        binding.txtCharge.debounceClick { // 跳转充值金币
            RechargeActivity.start(requireContext(), "gift_dialog")
        }
        binding.coins.debounceClick { // 跳转充值金币
            RechargeActivity.start(requireContext(), "gift_dialog")
        }
        binding.coins2.debounceClick { // 黄钻
            Util.showToast("黄钻可代替" + ResourceUtil.getString(R.string.coin_td) + "使用，有黄钻时将优先使用黄钻消费")
        }
        binding.countButton.setOnClickListener {
            ClickTracker.trackClick(it)
            showGiftGroupPicker()
        }
        binding.sendButton.setOnClickListener {
            ClickTracker.trackClick(it)
            binding.sendButton.startAnimation(sendAnimation)
            onSendGift()
        }


        // binding gift page
        binding.backpackViewPager.adapter = adapter
        adapter.setOnItemSelected(onGiftSelected)

        // binding circle indicator
        binding.indicator.bindViewPager(binding.backpackViewPager)
    }

    /**
     * Example: a gift with count 3 and a send count of 5 shows the shortage toast and returns
     * false, so nothing is sent.
     */
    private fun hasEnoughGifts(gift: GiftListBean, sendGiftCount: Int): Boolean {
        if (gift.count < sendGiftCount) {
            Util.showToast(R.string.the_number_of_gifts_in_the_backpack_is_insufficient)
            return false
        }
        return true
    }

    private fun updateSendButton(bean: GiftListBean?) {
        // Only the value 1 enables sending; a null gift gives false, so the button is grey and
        // disabled.
        val isCanSend = (bean?.isCanSend == 1)
        binding.sendText.setBackgroundResource(if (isCanSend) R.drawable.ripple_red_button else R.drawable.shape_gray_button)
        binding.sendButton.isEnabled = isCanSend
        // Every selection change resets the send count to 1.
        binding.sendCount.text = "1"

        // Count controls are hidden, yet still take up space, when nothing is selected or the
        // gift's sendType is 2.
        val atOnceSend = bean == null || (bean.sendType == 2)
        binding.countLayout.visibility = if (atOnceSend) View.INVISIBLE else View.VISIBLE
        binding.countButton.visibility = if (atOnceSend) View.INVISIBLE else View.VISIBLE

        val isJumpGift = (bean?.jumpOperation?.isNotEmpty() == true)
        binding.sendText.text = if (isJumpGift) "使用" else "赠送"

    }

    private fun onSendGift() {
        // An empty count falls back to 1; otherwise the text set by updateSendCount or
        // updateSendButton is parsed.
        val sendGiftCount = if (binding.sendCount.text.isNotEmpty()) {
            Integer.parseInt(binding.sendCount.text.toString())
        } else {
            1
        }
        selectedGift?.let { gift ->
            if (hasEnoughGifts(gift, sendGiftCount)) {
                // Each jump operation dismisses the bag, opens its screen and returns before
                // sendGift; any other value, including null, sends normally.
                when(gift.jumpOperation) {
                    "jumpBoyMatch" -> {
                        GiftBagRepo.dismiss()
                        T1v1QuickMatchForBoyActivity.start(AppContext.get().currentActivity(), 2)
                        return
                    }
                    "GoldenMiner" -> {
                        GiftBagRepo.dismiss()
                        GameCenterActivity.start(context, sendType, referId, 5)
                        return
                    }
                    "Loot" -> {
                        GiftBagRepo.dismiss()
                        GameCenterActivity.start(context, sendType, referId, 1)
                        return
                    }
                    "smashGoldenEggs" -> {
                        GiftBagRepo.dismiss()
                        GameCenterActivity.start(context, sendType, referId, 2)
                        return
                    }
                }
                GiftBagRepo.sendGift( 1, gift, sendGiftCount, referType)

            }
        }
    }

    /**
     * Throws if the fragment was created without an arguments bundle, as newInstance always
     * supplies one.
     */
    private val referType: Int get() = arguments?.getInt("refer")!!
    private val referId: Int get() = arguments?.getInt("arg1") ?: 0

    /**
     * Does nothing without a context, a selected gift or that gift's group list; a chosen count is
     * written into sendCount.
     */
    private fun showGiftGroupPicker() {
        val context = context ?: return
        val gift = selectedGift ?: return
        val giftList = gift.initGiftGroupList ?: return

        GiftGroupPopup.Builder(context)
            .setOnCountSelected { count: Int ->
                updateSendCount(count)
            }
            .setGroups(giftList)
            .show(binding.sendCount)
    }

    private fun updateSendCount(count: Int)
    {
        binding.sendCount.text = count.toString()
    }

    /**
     * The binding is shared by all instances, so the root is removed from any previous parent
     * before it is returned again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        (binding.root.parent as? ViewGroup)?.removeView(binding.root)

        return binding.root
    }

    override fun onDestroyView() {

        (binding.root.parent as? ViewGroup)?.removeView(binding.root)

        // Releases and listener resets run before super.onDestroyView while the shared binding
        // still holds these views.
        GiftBagRepo.release()

        adapter.release()

        binding.sendButton.clearAnimation()

        binding.sendBorder.setOnClickListener(null)
        binding.countButton.setOnClickListener(null)
        binding.sendButton.setOnClickListener(null)
        binding.coins.setOnClickListener(null)
        binding.coins2.setOnClickListener(null)
        binding.txtCharge.setOnClickListener(null)

        GiftMonitor.stop()
        // Cancels a load still queued from onViewCreated so it cannot run after the view is gone.
        handler.removeMessages(refreshMessageId)
        binding.backpackViewPager.adapter = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // Bag data loads 300 ms after the views are set up, through the handler rather than
        // directly.
        handler.sendEmptyMessageDelayed(refreshMessageId, 300)

        RechargeManager.refresh()
    }

    private fun loadBagData() {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        RechargeManager.getChargeData().observe(viewLifecycleOwner) {
            binding.coins.text = NumberFormatter.format(it?.balance)
            binding.coins2.text = NumberFormatter.format(it?.yellowDiamondsBalance)
        }

        GiftBagRepo.giftList.observe(viewLifecycleOwner) {
            // The first checked item from the repo becomes the selection; if none is checked, the
            // selection and button reset.
            selectedGift = it.find { m -> m.isChecked }
            GiftBagRepo.updateSelected(selectedGift)
            binding.emptyView.visibility = if (it.isEmpty()) (View.VISIBLE) else (View.GONE)
            updateSendButton(selectedGift)
            adapter.setData(it)

            // The indicator page count follows the adapter after each data update, and its current
            // page follows the pager.
            binding.indicator.set(adapter.count)
            binding.indicator.setCurrent(binding.backpackViewPager.currentItem)
        }

        GiftBagRepo.load(referType)
    }

    companion object {

        private val binding: FragmentTpBagBinding by lazy { FragmentTpBagBinding.inflate(LayoutInflater.from(Util.appContext())) }

        /**
         * Stores refer under "refer" and referId under "arg1", the keys that referType and referId
         * read back.
         */
        fun newInstance(refer: Int, referId: Int): TpBagFragment {
            val fragment = TpBagFragment()
            fragment.arguments = Bundle().apply {
                putInt("refer", refer)
                putInt("arg1", referId)
            }
            return fragment
        }
    }
}
