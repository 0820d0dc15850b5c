/*
 * Shows a CP tag chat message as a card on the sender's or the receiver's side, and turns taps on
 * the card into navigation that depends on the CP relation the server currently reports. newView
 * inflates the binding and stores a ViewHolder in the root view's tag, and bindView reads that tag
 * back, so a view must come from newView before it is bound. bindView picks the visible card from
 * the message direction, and picks the status icon and text from upgradeStatus and the viewer's
 * gender. Both click handlers fetch the relation through requestCpRelation and branch on
 * upgradeStatus, cpMemberId and sponsorMemberId.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.hiquan.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

import app.api.AccountManager
import app.api.ApiCallback
import app.track.ClickTracker
import app.databinding.ItemCpTagMessageBinding
import app.dialog.CpCardDialog

import audio.lpt.home.cpdd.CpApplyReplyActivity
import audio.lpt.home.cpdd.CpDetailsActivity
import audio.lpt.home.cpdd.CpPrepareReplyActivity

import zyx.unico.sdk.bean.audio.user.CpRelationBean
import zyx.unico.sdk.bean.audio.user.MemberCpCardBean
import zyx.unico.sdk.main.letter.template.CpTagMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

@ProviderTag(messageContent = CpTagMessage::class, showSummaryWithName = true, showReadState = true)
class CpTagProvider : IContainerItemProvider.MessageProvider<CpTagMessage>() {

    /**
     * Kept in the root view's tag so that recycled item views reuse the same binding without
     * looking up their child views again.
     */
    inner class ViewHolder(val binding: ItemCpTagMessageBinding)

    /**
     * Both layouts get their visibility set on every bind because a recycled view keeps whichever
     * side it showed for the previous message.
     */
    override fun bindView(view: View?, i: Int, message: CpTagMessage?, uIMessage: UIMessage?) {
        val holder = view?.tag as ViewHolder
        holder.binding.apply {
            // Sent messages use the self card, received ones the other card
            if (uIMessage?.messageDirection == Message.MessageDirection.SEND) {
                selfLayout.visibility = View.VISIBLE
                otherLayout.visibility = View.GONE
                // Only upgradeStatus 2 shows the ok icon; any other value, or a null message,
                // shows the wait icon.
                selfStatusIcon.setImageResource(if (message?.upgradeStatus == 2) R.mipmap.cp_status_ok_icon else R.mipmap.cp_status_wait_icon)
                // The text follows the viewer's gender, not the sender's: a viewer with gender 1
                // sees boyDesc, and any other value sees girlDesc.
                selfDescText.text = if (Util.currentUser().gender == 1) message?.boyDesc else message?.girlDesc
                selfGiftIcon.loadImage(message?.giftImgUrl)
            } else {
                selfLayout.visibility = View.GONE
                otherLayout.visibility = View.VISIBLE
                otherStatusIcon.setImageResource(if (message?.upgradeStatus == 2) R.mipmap.cp_status_ok_icon else R.mipmap.cp_status_wait_icon)
                otherDescText.text = if (Util.currentUser().gender == 1) message?.boyDesc else message?.girlDesc
                otherGiftIcon.loadImage(message?.giftImgUrl)
            }

            // The partner is the member of the other gender
            val partnerId = if (Util.currentUser().gender == 1) message?.girlMemberId else message?.boyMemberId

            // A GONE view gets no touches, so this handler fires only on received messages, and
            // the selfLayout handler fires only on sent ones.
            otherLayout.setOnClickListener {
                onInviteClick(partnerId, message, it)
            }

            selfLayout.setOnClickListener {
                onCpCardClick(partnerId, message, it)
            }
        }

    }

    /**
     * A null partnerId or declarationRecordId is sent to the server as 0, and navigation waits
     * until the relation request succeeds.
     */
    private fun onCpCardClick(partnerId: Int?, message: CpTagMessage?, view: View) {
        ClickTracker.trackClick(view)
        requestCpRelation(partnerId ?: 0, message?.declarationRecordId ?: 0) {
            when (it.upgradeStatus) {
                0 -> {
                    when {
                        // Under status 0 the relation names someone other than this message's
                        // partner. A member who is not yet a CP member gets the card dialog, and
                        // one who already is goes to the apply-reply screen.
                        it.cpMemberId != partnerId -> {
                            if (!Util.isCpMember(it.cpMemberId)) {
                                Util.currentUser().run {
                                    // The card pairs the current user's own picture with the
                                    // picture and name icon of the member named by the relation.
                                    CpCardDialog(view.context).showCard(MemberCpCardBean(profilePicture, it.cpProfilePicture, "", it.cpNameIcon, it.cpMemberId, 0), 1)
                                }
                            } else {
                                CpApplyReplyActivity.start(view.context, partnerId ?: 0)
                            }
                        }

                        else -> {
                            // Under status 0, when the relation's member is this partner, the
                            // details screen opens for this declaration record.
                            CpDetailsActivity.start(view.context, partnerId!!, message?.declarationRecordId ?: 0)
                        }
                    }

                }

                1 -> {
                    // Under status 1, the member who sponsored the request sees details, and the
                    // other side is sent to the prepare-reply screen.
                    when (it.sponsorMemberId) {
                        Util.currentUser().id -> {
                            CpDetailsActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                        }

                        else -> {
                            CpPrepareReplyActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                        }
                    }
                }

                // Status 2 always opens details. Any status other than 0, 1 or 2 matches no
                // branch, so the tap does nothing.
                2 -> {
                    CpDetailsActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                }
            }
        }
    }

    /**
     * Follows the same branches as onCpCardClick, except where the relation's other member is
     * already a CP member. In that case this handler shows a toast and opens no screen.
     */
    private fun onInviteClick(partnerId: Int?, message: CpTagMessage?, view: View) {
        ClickTracker.trackClick(view)
        requestCpRelation(partnerId ?: 0, message?.declarationRecordId ?: 0) {
            when (it.upgradeStatus) {
                0 -> {
                    when {
                        it.cpMemberId != partnerId -> {
                            if (!Util.isCpMember(it.cpMemberId)) {
                                Util.currentUser().run {
                                    CpCardDialog(view.context).showCard(MemberCpCardBean(profilePicture, it.cpProfilePicture, "", it.cpNameIcon, it.cpMemberId, 0), 1)
                                }
                            } else {
                                Util.showToast("CP邀请已失效，请重新发起")
                            }
                        }

                        else -> {
                            CpDetailsActivity.start(view.context, partnerId!!, message?.declarationRecordId ?: 0)
                        }
                    }

                }

                1 -> {
                    when (it.sponsorMemberId) {
                        Util.currentUser().id -> {
                            CpDetailsActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                        }

                        else -> {
                            CpPrepareReplyActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                        }
                    }
                }

                2 -> {
                    CpDetailsActivity.start(view.context, partnerId ?: 0, message?.declarationRecordId ?: 0)
                }
            }
        }
    }

    /**
     * Taps are handled by the listeners on the two card layouts, so a tap on the item itself does
     * nothing.
     */
    override fun onItemClick(view: View?, i: Int, message: CpTagMessage?, uIMessage: UIMessage?) = Unit


    /**
     * The conversation-list summary gets the first text for upgradeStatus 2 and the second for any
     * other value, including a null message.
     */
    override fun getContentSummary(message: CpTagMessage?): Spannable {
        return if (2 == message?.upgradeStatus) {
            SpannableString("[组CP成功通知]")
        } else {
            SpannableString("[组CP邀请通知]")
        }
    }

    override fun newView(context: Context, group: ViewGroup): View {
        val binding = ItemCpTagMessageBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = ViewHolder(binding)
        return binding.root
    }

    /**
     * requestCall runs only from onSuccess, and this callback object does not override failure, so
     * a failed request opens no screen or dialog.
     */
    fun requestCpRelation(memberId: Int, id: Int, requestCall: (CpRelationBean) -> Unit) {
        AccountManager.getInstance().getCpRelation(memberId, id, object : ApiCallback<CpRelationBean>() {
            override fun onSuccess(data: CpRelationBean) {
                requestCall.invoke(data)
            }
        })
    }
}
