/*
 * Shows a voice or video quick-match waiting screen. It feeds MatchManager's tag list into a
 * scrolling tag cloud and its price data into the price line. Matching starts on each resume and
 * pauses on each pause. The view-bound binding is live only between onCreateView and
 * onDestroyView. All handler, observer and click work uses it through !!, so onDestroyView stops
 * the dot loop before clearing it. The call type comes from arguments written by newInstance.
 */
package zyx.unico.sdk.main.t1v1.match

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import app.ids.ResourceUtil
import app.matchtags.MatchManager
import app.matchtags.TagCloudAdapter
import app.config.AppLog
import app.databinding.FragmentMatchBinding
import com.hiquan.R

import java.util.Random

import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.T1v1MalePriceInfo
import zyx.unico.sdk.bean.T1v1TagCloudUserInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

@SuppressLint("SetTextI18n")
class T1v1QuickMatchBoyV2Fragment : PureBaseFragment() {

    private var binding: FragmentMatchBinding? = null
    /**
     * Null until priceData first emits; updatePriceText also runs once before that.
     */
    private var priceInfo: T1v1MalePriceInfo? = null
    private fun setPriceInfo(info: T1v1MalePriceInfo) {
        this.priceInfo = info
        updatePriceText()
    }

    private fun updatePriceText() {
        val freeMin = priceInfo?.videoTicketAmount
        // A free-minute count wins over any price, e.g. videoTicketAmount 3 shows the free text
        // for 3 minutes whatever the call type. Otherwise callType 1 shows voicePrice, 2 shows
        // videoPrice, and any other value shows generic wording.
        if (!Util.isNullOrZero(freeMin)) {
            binding!!.priceText.text = "前${freeMin}分钟免费"
        } else {
            binding!!.priceText.text = when (callType) {
                1 -> "(${priceInfo?.voicePrice}${ResourceUtil.getString(R.string.coin_td)}/分钟)"
                2 -> "(${priceInfo?.videoPrice}${ResourceUtil.getString(R.string.coin_td)}/分钟)"
                else -> "每分钟消耗一些${ResourceUtil.getString(R.string.coin_td)}"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses a binding still held. Since onDestroyView clears it, a new view normally gets a
        // fresh inflate.
        binding = binding ?: FragmentMatchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must come before binding is nulled, because a later dot tick would dereference it.
        dotHandler.removeMessages(dotMessageWhat)
        binding!!.tagCloud.animate().cancel()
        binding!!.back.setOnClickListener(null)
        MatchManager.setActive(false)
        binding = null
        entryAnimated = false
    }

    override fun onPause() {
        super.onPause()
        AppLog.log("appLog1v1", "1v1 缘分速配 V2 pauseMatching")
        MatchManager.pause()
    }

    override fun onResume() {
        super.onResume()
        AppLog.log("appLog1v1", "1v1 缘分速配 V2 resumeMatching")
        // reset runs before start on every resume, the first one included.
        MatchManager.reset()
        MatchManager.start(this, callType)
    }

    private val random by lazy { Random() }
    /**
     * getInt yields 0 for a missing key, so !! only throws when arguments is null. A 0 value gets
     * the voice subtitle and the generic price text.
     */
    private val callType: Int by lazy { arguments?.getInt("callType")!! }
    private val tagAdapter by lazy { TagCloudAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.getFitsSysPaddingData().observe(viewLifecycleOwner) {
            // Applies half the value on every side, e.g. 48 gives 24 of padding all round.
            binding!!.fitsSys.setPadding(it / 2, it / 2, it / 2, it / 2)
        }
        binding!!.subtitle.text = if (callType == 2) {
            "视频速配"
        } else {
            "语音速配"
        }
        bindBackButtons()

        updatePriceText()

        binding!!.tagCloud.setScrollSpeed(0.25F)
        binding!!.tagCloud.setAdapter(tagAdapter)
        // A tapped tag is chosen (or dropped again) for the matching.
        tagAdapter.clickListener = { _, data -> (data as? T1v1TagCloudUserInfo)?.let { MatchManager.chooseTag(it) } }
        binding!!.tagCloud.alpha = 0F
        MatchManager.tagListData().observe(viewLifecycleOwner) {
            tagAdapter.setItems(it)
            // Runs on every list emission, but the entry animation plays only for the first one
            // per view.
            startEntryAnimation()
        }
        MatchManager.priceData().observe(viewLifecycleOwner) { info ->
            setPriceInfo(info)
        }
        MatchManager.load()
        // The first dot tick comes 400 ms after view creation, then one follows every 1000 ms.
        dotHandler.sendEmptyMessageDelayed(dotMessageWhat, 400)
    }

    private var entryAnimated = false
    private fun startEntryAnimation() {
        // Runs only once per view, so later tag list updates refill the cloud without replaying the
        // animation; a recreated view, whose cloud starts hidden again, gets it anew.
        if (entryAnimated) return
        entryAnimated = true
        binding!!.tagCloud.alpha = 0F
        binding!!.tagCloud.scaleX = 0.6F
        binding!!.tagCloud.scaleY = 0.6F
        // nextInt(80) gives 0 to 79, so the start tilt is -40 to 39 degrees before it eases back
        // to 0.
        binding!!.tagCloud.rotation = (random.nextInt(80).toFloat() - 40F)
        // Waits 450 ms and then runs 300 ms, so the cloud is fully shown about 750 ms after the
        // first tag list.
        binding!!.tagCloud.animate()
            .rotation(0F)
            .alpha(1F)
            .scaleY(1F)
            .scaleX(1F)
            .setInterpolator(DecelerateInterpolator(2F))
            .setStartDelay(450)
            .setDuration(300)
            .start()
    }

    private var dotCount = 1
    private val dotMessageWhat = 133
    // Cycles the waiting dots once per second
    private val dotHandler = Handler(Looper.getMainLooper()) { message ->
        message.target.removeMessages(message.what)
        if (message.what == dotMessageWhat) {
            // dotCount starts at 1 and rises before display, so the ticks show "..", "...", "."
            // and then repeat.
            dotCount += 1
            binding!!.dotsText.text = when (dotCount % 3) {
                1 -> {
                    "."
                }
                2 -> {
                    ".."
                }
                else -> {
                    "..."
                }
            }
            // The tick reschedules itself. Only the removal in onDestroyView ends the loop.
            message.target.sendEmptyMessageDelayed(dotMessageWhat, 1000)
        }
        true
    }

    private fun bindBackButtons() {
        // Both the title and back views finish the host activity; onDestroyView clears only back's
        // listener.
        val views = arrayOf(binding!!.title, binding!!.back)
        for (view in views) {
            view.debounceClick {
                activity?.finish()
            }
        }
    }

    companion object {
        /**
         * Keeps callType in the arguments Bundle, which the lazy callType property reads on first
         * use.
         */
        fun newInstance(callType: Int): T1v1QuickMatchBoyV2Fragment {
            val fragment = T1v1QuickMatchBoyV2Fragment()
            val args = Bundle()
            args.putInt("callType", callType)
            fragment.arguments = args
            return fragment
        }
    }
}
