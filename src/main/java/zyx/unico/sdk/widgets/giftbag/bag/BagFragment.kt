/*
 * Shows the backpack gift panel: gifts are listed in a paged view, one selected gift is tracked,
 * and sending either goes through GiftBagRepo or, for gifts with a jump operation, dismisses the
 * panel and opens a match or game screen. The view comes from one binding held in the companion
 * and reused by every instance, detached from any old parent on create and destroy. 300 ms after
 * the view is created, a main-thread message starts observing the balance and gift-list LiveData
 * and asks the repo to load. Each list update resets the selection and redraws the send controls,
 * and onDestroyView releases the repo, adapter, listeners and any pending message.
 */
package zyx.unico.sdk.widgets.giftbag.bag

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.backpack.GiftAdapter
import app.binding.GiftBagBinding
import app.config.NumberFormatter
import app.gift.GiftBagRepo
import app.gift.GiftGroupPopup
import app.gift.GiftMonitor
import app.ids.ResourceUtil
import app.recharge.RechargeManager
import app.core.AppContext
import app.track.ClickTracker
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.bean.GiftListBean
import zyx.unico.sdk.main.game.gamecenter.GameCenterActivity
import zyx.unico.sdk.main.t1v1.match.T1v1QuickMatchForBoyActivity
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class BagFragment : PureBaseDialogFragment() {

    /**
     * The gift that send and the count picker act on; null when nothing is checked. It is set both
     * by item taps and by list updates.
     */
    private var selectedGift: GiftListBean? = null
    private var giftMode: Int = 0

    /**
     * Read from the arguments on each access; the non-null assertion throws if the fragment has no
     * arguments, so create it through newInstance.
     */
    private val refer: Int get() = arguments?.getInt("refer")!!
    private val referId: Int get() = arguments?.getInt("arg1") ?: 0

    private val kickAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.anims_scale_kick)!!
    }

    private val giftAdapter by lazy { GiftAdapter() }

    /**
     * Selection becomes the tapped gift only if the adapter leaves it checked, otherwise null, and
     * the send controls and repo are updated to match.
     */
    private val onGiftSelected: (GiftListBean) -> Unit = { gift ->
        giftAdapter.select(gift)
        selectedGift = if (gift.isChecked) gift else null
        updateSendUi(selectedGift)
        GiftBagRepo.updateSelected(selectedGift)
    }

    private val refreshWhat = 0xCA
    /**
     * Queued duplicates of the refresh message are removed before observing, so a burst of
     * messages registers the observers once; returning true marks every message handled.
     */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == refreshWhat) {
            message.target.removeMessages(refreshWhat)
            observeGiftData()
        }
        true
    }

    companion object {
        // The binding is shared by all instances and reattached on each view creation
        private val bindingLazy = lazy {
            // Inflated with the application context, so the views do not hold any one fragment's
            // context.
            GiftBagBinding.inflate(LayoutInflater.from(Util.appContext()))
        }
        val binding: GiftBagBinding get() = bindingLazy.value

        /**
         * refer is stored under "refer" and referId under "arg1", the keys the properties above
         * read.
         */
        fun newInstance(refer: Int, referId: Int): BagFragment {
            val fragment = BagFragment()
            val bundle = Bundle()
            bundle.putInt("refer", refer)
            bundle.putInt("arg1", referId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A view can have only one parent, so the shared root is detached from its previous container
     * before it is returned again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        return binding.root
    }

    /**
     * Listeners are cleared because the shared binding outlives this fragment and would otherwise
     * keep its lambdas alive.
     */
    override fun onDestroyView() {
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        GiftBagRepo.release()
        giftAdapter.release()
        binding.sendButton.clearAnimation()
        binding.sendBorder.setOnClickListener(null)
        binding.pickerButton.setOnClickListener(null)
        binding.sendButton.setOnClickListener(null)
        binding.coins.setOnClickListener(null)
        binding.coins2.setOnClickListener(null)
        binding.txtCharge.setOnClickListener(null)
        GiftMonitor.stop()
        binding.backpackViewPager.adapter = null
        // Drops a refresh still pending so observeGiftData cannot run after the view lifecycle
        // owner is gone.
        handler.removeMessages(refreshWhat)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupViews()
        handler.sendEmptyMessageDelayed(refreshWhat, 300)
        RechargeManager.refresh()
    }

    private fun observeGiftData() {
        RechargeManager.getChargeData().observe(viewLifecycleOwner) { bean ->
            binding.coins.text = NumberFormatter.format(bean?.balance)
            binding.coins2.text = NumberFormatter.format(bean?.yellowDiamondsBalance)
        }
        GiftBagRepo.giftList.observe(viewLifecycleOwner) { list ->
            val newSelected = list.firstOrNull { it.isChecked }
            selectedGift = newSelected
            GiftBagRepo.updateSelected(newSelected)
            binding.emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            updateSendUi(selectedGift)
            giftAdapter.setData(list)
            // Page count and current page are read back from the adapter and pager after the new
            // data is set.
            binding.backpackIndicator.set(giftAdapter.getCount())
            binding.backpackIndicator.setCurrent(binding.backpackViewPager.currentItem)
        }
        GiftBagRepo.load(refer)
    }

    private fun setupViews() {
        // Passed to GameCenterActivity: 1 when refer is 4, otherwise 0.
        giftMode = if (refer == 4) 1 else 0
        binding.sendBorder.visibility = View.VISIBLE

        binding.txtCharge.debounceClick {
            RechargeActivity.start(requireContext(), "giftBagDialog")
        }
        binding.coins.debounceClick {
            RechargeActivity.start(requireContext(), "giftBagDialog")
        }
        binding.coins2.debounceClick {
            Util.showToast("黄钻可代替${ResourceUtil.getString(R.string.coin_td)}使用，有黄钻时将优先使用黄钻消费")
        }

        binding.pickerButton.setOnClickListener {
            ClickTracker.trackClick(it)
            showGiftGroups()
        }
        binding.sendButton.setOnClickListener {
            ClickTracker.trackClick(it)
            binding.sendButton.startAnimation(kickAnimation)
            sendGift()
        }

        binding.backpackViewPager.adapter = giftAdapter
        giftAdapter.setOnItemSelected(onGiftSelected)
        binding.backpackIndicator.bindViewPager(binding.backpackViewPager)
    }

    private fun updateSendCount(count: Int) {
        binding.sendCount.text = "$count"
    }

    private fun sendGift() {
        // The count text comes from updateSendUi or the group picker; empty text counts as 1.
        val sendGiftCount = if (binding.sendCount.text.isNotEmpty()) {
            binding.sendCount.text.toString().toInt()
        } else 1
        val gift = selectedGift ?: return
        // The stock check runs before the jump branches too: with count 2 and a requested 3, a
        // toast is shown and nothing else happens.
        if (!hasEnoughGifts(gift, sendGiftCount)) return
        // Each jump operation dismisses the panel and opens its screen, then returns without
        // sending; the game entries differ only in their last argument.
        when (gift.jumpOperation) {
            "jumpBoyMatch" -> {
                GiftBagRepo.dismiss()
                T1v1QuickMatchForBoyActivity.start(AppContext.get().currentActivity(), 2)
                return
            }
            "GoldenMiner" -> {
                GiftBagRepo.dismiss()
                GameCenterActivity.start(context, giftMode, referId, 5)
                return
            }
            "Loot" -> {
                GiftBagRepo.dismiss()
                GameCenterActivity.start(context, giftMode, referId, 1)
                return
            }
            "smashGoldenEggs" -> {
                GiftBagRepo.dismiss()
                GameCenterActivity.start(context, giftMode, referId, 2)
                return
            }
        }
        // Reached when jumpOperation is null or unmatched.
        GiftBagRepo.sendGift(1, gift, sendGiftCount, refer)
    }

    private fun hasEnoughGifts(gift: GiftListBean, sendCount: Int): Boolean {
        if (gift.count < sendCount) {
            Util.showToast(R.string.the_number_of_gifts_in_the_backpack_is_insufficient)
            return false
        }
        return true
    }

    private fun updateSendUi(bean: GiftListBean?) {
        // Only isCanSend == 1 enables sending; a null gift counts as not sendable.
        val canSend = bean?.isCanSend == 1
        binding.sendLabel.setBackgroundResource(
            if (canSend) R.drawable.ripple_red_button else R.drawable.shape_gray_button
        )
        binding.sendButton.isEnabled = canSend
        // The count resets to 1 on every selection change.
        binding.sendCount.text = "1"

        // INVISIBLE rather than GONE keeps the layout from shifting when the picker hides for no
        // gift or sendType 2.
        val hidePicker = bean == null || bean.sendType == 2
        binding.typeBadge.visibility = if (hidePicker) View.INVISIBLE else View.VISIBLE
        binding.pickerButton.visibility = if (hidePicker) View.INVISIBLE else View.VISIBLE
        val isJump = !bean?.jumpOperation.isNullOrEmpty()
        // Gifts with a jump operation show the use label, others the send label.
        binding.sendLabel.text = if (isJump) "使用" else "赠送"
    }

    private fun showGiftGroups() {
        // Returns without a popup when there is no context, no selection or no group list; a
        // chosen count is written back through updateSendCount.
        val ctx = context ?: return
        val gift = selectedGift ?: return
        val groups = gift.initGiftGroupList ?: return
        GiftGroupPopup.Builder(ctx)
            .setOnCountSelected(::updateSendCount)
            .setGroups(groups)
            .show(binding.sendCount)
    }
}
