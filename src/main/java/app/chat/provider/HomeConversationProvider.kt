/*
 * Draws each private conversation row in the home list. It extends the library's private
 * conversation provider with an unread badge, a styled title, an intimacy level badge and a
 * fate-bell button. newView builds a ConversationViewHolder and stores it in the view tag.
 * bindView lets the superclass fill the standard fields first, then reads the other user's cached
 * info, whose extra field is a JSON string with gender, VIP, noble, guard and score values. Any
 * parse failure is printed and leaves the row's defaults in place.
 */
package app.chat.provider

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.jallalix.JallalixDialog
import app.jallalix.JallalixTracker
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import app.track.ClickTracker
import com.hiquan.R
import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.provider.PrivateConversationProvider
import org.json.JSONObject
import zyx.unico.sdk.main.letter.template.FateBellMessage
import zyx.unico.sdk.main.letter.template.UserInfoCardMessage
import zyx.unico.sdk.tools.Util

/**
 * 会话列表适配器
 */
@ConversationProviderTag
@Deprecated("ConversationViewHolder")
open class HomeConversationProvider : PrivateConversationProvider() {

    /**
     * Adds the custom widgets to the superclass holder. They are nullable because newView assigns
     * them after construction, and bindView dereferences them with !!.
     */
    inner class ConversationViewHolder : PrivateConversationProvider.ViewHolder() {
        var scoreView: View? = null
        var fateBallJallaLix: ImageView? = null
        var unreadView: TextView? = null
        var scoreText: TextView? = null
    }

    override fun getPortraitUri(userId: String): Uri? {
        return super.getPortraitUri(userId)
    }

    /**
     * A stored name may be a JSON object. When it starts with '{', ends with '}', parses, and has
     * a nickName key, that value is returned; for example {"nickName":"Ann"} gives Ann. Otherwise,
     * or on a parse failure, the raw name is returned, and a missing user gives an empty string.
     */
    override fun getTitle(userId: String): String {
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(userId)
        var name = userInfo?.name ?: ""
        if(name.startsWith("{") && name.endsWith("}")){
            try {
                val json = JSONObject(name)
                if (json.has("nickName")) {
                    name = json.optString("nickName")
                }
            }catch (t:Throwable){
                t.printStackTrace()
            }
        }
        return name
    }

    override fun newView(context: Context, viewGroup: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.rong_item_home_conversation_provider, null)
        val holder = ConversationViewHolder()
        holder.title = view.findViewById(R.id.rc_conversation_title)
        holder.time = view.findViewById(R.id.rc_conversation_time)
        holder.content = view.findViewById(R.id.rc_conversation_content)
        holder.notificationBlockImage = view.findViewById(R.id.rc_conversation_msg_block)
        holder.readStatus = view.findViewById(R.id.rc_conversation_status)
        holder.unreadView = view.findViewById(R.id.rc_conversation_unread)

        holder.scoreView = view.findViewById(R.id.scoreView)
        holder.scoreText = view.findViewById(R.id.scoreText)
        holder.fateBallJallaLix = view.findViewById(R.id.fateBallJallaLix)
        // bindView casts the tag back to ConversationViewHolder, so it must be set before the view
        // is returned.
        view.tag = holder
        return view
    }

    override fun getSummary(data: UIConversation): Spannable {
        return SpannableString(data.conversationContent)
    }

    override fun bindView(view: View, position: Int, data: UIConversation) {
        super.bindView(view, position, data)
        val holder = view.tag as ConversationViewHolder
        val count: Int = data.unReadMessageCount
        // Counts above 99 are capped, so 150 shows as 99+. A zero count hides the badge entirely.
        holder.unreadView!!.text = if (count > 99) "99+" else count.toString()
        if (data.unReadMessageCount == 0) {
            holder.unreadView!!.visibility = View.GONE
        } else {
            holder.unreadView!!.visibility = View.VISIBLE
        }

        Util.log("HomeConversationItemProvider bindView ")
        // Reset here, as recycled rows may still show an earlier conversation's score.
        holder.scoreView!!.visibility = View.GONE
        try {
            val conversationTargetId = data.conversationTargetId
             if(conversationTargetId!=null){
                 val userInfo = RongUserInfoManager.getInstance().getUserInfo(conversationTargetId)
                 if(userInfo!=null){
                     val userExtra = userInfo.extra
                     Util.log("HomeConversationItemProvider bindView ${data.uiConversationTitle}")
                     if(userExtra != null) {
                         // Parsing happens inside the outer try, so malformed extra JSON skips the
                         // title styling and the score, and the score badge stays hidden.
                         val j = JSONObject(userInfo.extra)

                         val userGender = j.optString("gender")
                         val myGender = Util.currentUser().gender.toString()
                         val vipFlag = j.optString("vipFlag")
                         val realPersonStatus = j.optString("realPersonStatus")
                         val superFateTag = j.optInt("superFateTag")
                         val nobleLevel = j.optInt("nobleLevel")
                         val guardMedal =  j.optString("guardMedal")
                         val chatFlagText=j.optString("chatFlagText")
                         val title = data.uiConversationTitle
                         holder.title.ellipsize= TextUtils.TruncateAt.MIDDLE

                         // Each ConversationSpanFactory call takes the builder and returns it with
                         // its badge appended after the title and a space. Non-numeric VIP or
                         // real-person values fall back to 0, while an unparsable guard medal
                         // passes null.
                         holder.title.text=
                                 with(ConversationSpanFactory) {
                                     SpannableBuilder().append(title).append(" ")
                                         .let { appendChatFlag(it, view.context, chatFlagText) }
                                         .let { appendSuperFateTag(it, view.context, superFateTag) }
                                         .let { appendNobleLevel(it, view.context, nobleLevel) }
                                         .let { appendVip(it, view.context, vipFlag.toIntOrNull() ?: 0) }
                                         .let { appendRealPerson(it, view.context, realPersonStatus.toIntOrNull() ?: 0) }
                                         .let { appendGuardMedal(it, view.context, guardMedal.toIntOrNull()) }
                                 }

                         // Uses the factory's color for the noble and VIP combination, or a fixed
                         // fallback color when the factory returns null.
                         holder.title.setTextColor(
                             Util.parseColor((ConversationSpanFactory.nicknameColor(nobleLevel ,vipFlag.toIntOrNull() ?: 0)?:"#323333"))
                         )

                         val intimacyScore = j.optString("intimacyScore")
                         var score = 0
                         try{
                             // The score is parsed through Float so decimal values work: 3.7
                             // becomes Lv.3. An empty or non-numeric value throws, the error is
                             // swallowed, and the score stays 0.
                             score=intimacyScore.toFloat().toInt()
                         }catch (t:Throwable){}
                         val sameGender = myGender == userGender
                         val scoreTxt = "Lv.$score"
                         //不是一对才显示亲密度
                         holder.scoreText!!.text = scoreTxt
                         // Hidden when both users have the same gender value or the level is below
                         // 1.
                         holder.scoreView!!.visibility = if(sameGender ||score<1) View.GONE else View.VISIBLE
                     }
                 }
             }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The fate-bell button starts hidden on each bind. A user-info card row hides the time. A
        // FateBellMessage shown to a user whose gender value is 2 swaps the score badge for the
        // button. This block runs after the score logic, so it overrides that result.
        holder.fateBallJallaLix!!.visibility = View.GONE
        if(data.messageContent is UserInfoCardMessage){
            holder.time.visibility= View.GONE
        }else
        if( data.messageContent is FateBellMessage && Util.currentUser().gender==2){
            holder.scoreView!!.visibility=View.GONE
            holder.fateBallJallaLix!!.visibility=View.VISIBLE
            holder.time.visibility= View.VISIBLE

        }else{
            holder.time.visibility= View.VISIBLE
        }

        // The listener is set again on every bind and reads data.messageContent at click time. It
        // returns early when the latest message is not a FateBellMessage.
        holder.fateBallJallaLix?.setOnClickListener { v ->
            ClickTracker.trackClick(v)
            val content = data.messageContent
            val fateBell = (
                    if(content is FateBellMessage){
                        content
                    }else{
                        null
                    }
                     )?:return@setOnClickListener
            val myInfo = Util.currentUser()
            // When JallalixTracker reports the quick path for the current user, the action runs
            // directly with the user's stored quick info. Otherwise a JallalixDialog is shown for
            // the same member. Both paths pass the same numeric code and ignore the completion
            // callback.
            if(JallalixTracker.isQuickJallaLix(myInfo)){
                JallalixTracker.quickJallaLix(myInfo.quickJallaLixInfo,6,fateBell.getMemberId()){ }
            }else{
                val context = v.context
                val dialog = JallalixDialog(context,6)
                dialog.showForMember(fateBell.getMemberId()){}
            }
        }
    }
}
