package zyx.unico.sdk.main.signreward

/** The daily sign-in in the SW style's words (打卡). */
class SwSignRewardV2DialogFragment : SignRewardV2DialogFragment() {
    companion object {
        fun newInstance() = SwSignRewardV2DialogFragment()
    }

    override val title = "每日打卡"
    override val button = "打卡"
    override fun daysText(days: Int) = "已连续打卡${days}天"
}
