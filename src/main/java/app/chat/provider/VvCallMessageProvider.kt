/*
 * Shows voice or video call records as chat bubbles, builds their list summaries and places a call
 * back when one is tapped. newView inflates the two-sided layout and stores a CallViewHolder as
 * the view tag, and bindView reads that tag back. A record goes on the left when the current user
 * is the callee and on the right otherwise. describeCloseReason turns the close code into text,
 * and both the bubble and the summary use it. onItemClick starts T1v1Activity with whichever party
 * is not the current user.
 */
package app.chat.provider

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.hiquan.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

import app.config.ConfigManager
import app.config.TimeFormat

import app.base.ThemeSettings
import app.ids.ResourceUtil

import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.VvCallMessage
import zyx.unico.sdk.main.t1v1.T1v1Activity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

@ProviderTag(messageContent = VvCallMessage::class,showSummaryWithName = true)
class VvCallMessageProvider : IContainerItemProvider.MessageProvider<VvCallMessage>() {

    /**
     * Every field is nullable and is filled only by newView. bindView reaches them through safe
     * calls, so a missing view id is skipped silently.
     */
    inner class CallViewHolder {
        var leftLayout: View? = null
        var leftImage: ImageView? = null
        var leftDesc1: TextView? = null
        var leftDesc2: TextView? = null
        var rightLayout: View? = null
        var rightImage: ImageView? = null
        var rightDesc1: TextView? = null
        var rightDesc2: TextView? = null
    }

    override fun newView(context: Context, group: ViewGroup): View {
        // The layout is inflated with no parent, so root layout params in the XML are not applied
        // here.
        val v = LayoutInflater.from(context).inflate(R.layout.item_vvcall_message, null)
        val holder = CallViewHolder()
        holder.rightLayout = v.findViewById(R.id.layRight)
        holder.rightImage = v.findViewById(R.id.rightImage)
        holder.rightDesc1 = v.findViewById(R.id.tvRightDesc1)
        // This colour is set once when the view is created, not on each bind.
        val color = if (ThemeSettings.isDarkMode()) -0xcdcccd else Color.WHITE
        holder.rightDesc1?.setTextColor(color)
        holder.rightDesc2 = v.findViewById(R.id.tvRightDesc2)
        holder.leftLayout = v.findViewById(R.id.layLeft)
        holder.leftImage = v.findViewById(R.id.leftImage)
        holder.leftDesc1 = v.findViewById(R.id.tvLeftDesc1)
        holder.leftDesc2 = v.findViewById(R.id.tvLeftDesc2)
        v.tag = holder
        return v
    }

    /**
     * On every bind one side is made visible and the other is hidden, because a recycled view may
     * still show the previous record's side.
     */
    override fun bindView(view: View, i: Int, callMessage: VvCallMessage, uiMessage: UIMessage) {
        val holder = view.tag as CallViewHolder
        val desc2 = describeCloseReason(callMessage)
        // Only dark mode recolours rightDesc2 here. In light mode it keeps whatever colour the
        // layout or an earlier bind left.
        if (ThemeSettings.isDarkMode()) {
            holder.rightDesc2?.setTextColor(-0xcdcccd)
        }
        // A positive duration means the call connected. The first line then shows the formatted
        // duration and the second shows the close reason. Otherwise the close reason moves to the
        // first line, the second line is hidden and a failure icon is used.
        if (callMessage.duration > 0) {
            // 有通话时长
            val desc1 = String.format(
                ResourceUtil.getString(R.string.talk_time),
                TimeFormat.formatDuration(callMessage.duration)
            )
            if (callMessage.toMemberId == Util.currentUser().id) {
                holder.rightLayout?.visibility = View.GONE
                holder.leftLayout?.visibility = View.VISIBLE
                holder.leftDesc2?.visibility = View.VISIBLE
                holder.leftDesc1?.text = desc1
                holder.leftDesc2?.text = desc2
                // 2 为视频通话
                holder.leftImage?.setImageResource(
                    if (callMessage.callType == 2)
                        R.mipmap.icon_video_normal_left
                    else R.mipmap.icon_audio_normal_left
                )
            } else {
                holder.leftLayout?.visibility = View.GONE
                holder.rightLayout?.visibility = View.VISIBLE
                holder.rightDesc2?.visibility = View.VISIBLE
                holder.rightDesc1?.text = desc1
                holder.rightDesc2?.text = desc2
                holder.rightImage?.setImageResource(
                    if (callMessage.callType == 2)
                        R.mipmap.icon_video_normal_right
                    else R.mipmap.icon_audio_normal_right
                )
            }
        } else {
            if (callMessage.toMemberId == Util.currentUser().id) {
                holder.rightLayout?.visibility = View.GONE
                holder.leftLayout?.visibility = View.VISIBLE
                holder.leftDesc2?.visibility = View.GONE
                holder.leftDesc1?.text = desc2
                holder.leftImage?.setImageResource(
                    if (callMessage.callType == 2)
                        R.mipmap.icon_video_fail_left
                    else R.mipmap.icon_audio_fail_left
                )
            } else {
                holder.leftLayout?.visibility = View.GONE
                holder.rightLayout?.visibility = View.VISIBLE
                holder.rightDesc2?.visibility = View.GONE
                holder.rightDesc1?.text = desc2
                holder.rightImage?.setImageResource(
                    if (callMessage.callType == 2)
                        R.mipmap.icon_video_fail_right
                    else R.mipmap.icon_audio_fail_right
                )
            }

        }
    }

    /**
     * isMe compares memberId, which differs from the toMemberId and senderMemberId fields used
     * elsewhere. For example, closeReason 3 with memberId equal to the current id gives "对方无应答",
     * and any other memberId gives the missed-call text. Unknown codes return an empty string,
     * which leaves a blank line in the failed layout and only the label in the summary.
     */
    fun describeCloseReason(data: VvCallMessage): String {
        val isMe = data.memberId == Util.currentUser().id
        when (data.closeReason) {
            1 -> return if (isMe) "已取消呼叫" else "对方已取消呼叫"
            2 -> return if (isMe) "对方已拒绝" else "已拒绝"
            3 -> return if (isMe) "对方无应答" else "超时未接来电，点击回拨"
            4 -> return if (isMe) "对方无应答" else "忙线未接来电，点击回拨"
            5 -> return if (isMe) "余额不足，通话结束" else "对方余额不足，通话结束"
            6 -> return if (isMe) "网络异常，通话中断" else "对方网络异常，通话中断"
            7 -> return if (isMe) "通话结束" else "对方已挂断，通话结束"
            else -> return ""
        }
    }

    /**
     * The tap is ignored outside ConversationActivity, on a null message, and for voice calls
     * (type 1) while the config turns voice calling off. Other call types always proceed.
     */
    override fun onItemClick(view: View?, i: Int, callMessage: VvCallMessage?, message: UIMessage?) {
        if (view == null) return
        val activity = ViewUtils.findActivity(view)
        if (activity !is ConversationActivity) return
        if (callMessage == null) return

        val callType = callMessage.callType
        // 1 为语音通话
        if(callType==1 && !ConfigManager.instance.isCallVoiceEnabled()){
            //语音通话功能尚未开放
            return
        }

        // The callee is the other party. If the current user is toMemberId, the call goes to
        // senderMemberId; otherwise it goes to toMemberId.
        val memberId = if(Util.currentUser().id==callMessage.toMemberId) callMessage.senderMemberId else callMessage.toMemberId
        T1v1Activity.start(activity, memberId, callType, 0)
    }

    /**
     * callType 1 is labelled a voice call and every other type a video call. The span from 0 to 6
     * covers exactly the six characters of the bracketed label, so the close reason after it keeps
     * the default colour.
     */
    override fun getContentSummary(data: VvCallMessage): Spannable {
        if (data.callType == 1) {
            val spannable = SpannableString("[语音通话]" + describeCloseReason(data))
            spannable.setSpan(
                ForegroundColorSpan(Util.getColor(R.color.primary)),
                0,
                6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        } else {
            val spannable = SpannableString("[视频通话]" + describeCloseReason(data))
            spannable.setSpan(
                ForegroundColorSpan(Util.getColor(R.color.primary)),
                0,
                6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
    }


}
