package app.redenvelope

import androidx.fragment.app.Fragment
import app.api.AccountManager
import app.api.ApiCallback
import app.api.openRedEnvelope
import app.chat.provider.GroupRedEnvelopeProvider.RedEnvelopeFlags
import app.dialog.CommonDialog
import com.hiquan.R
import io.rong.imkit.model.UIMessage
import zyx.unico.sdk.bean.RedEnvelopeOpenBean

/**
 * Opening the group red envelope [of] an id: the server hands out a share (or says all are taken), the
 * message is marked got or used in its local extra, and a dialog tells the member what they got.
 */
class RedEnvelopeRepository private constructor(private val id: Int) {
    companion object {
        fun of(id: Int) = RedEnvelopeRepository(id)
    }

    /** Needs the showing [fragment] and the conversation id [coid]; without either nothing happens. */
    fun openEnvelope(
        fragment: Fragment?, messageId: Int, uiMsg: UIMessage, coid: Int?,
        sendFriendInfo: String, sendFriendHead: String, introduction: String
    ) {
        if (fragment == null || coid == null) return
        AccountManager.getInstance(fragment).openRedEnvelope(id, coid, object : ApiCallback<RedEnvelopeOpenBean>() {
            override fun onSuccess(data: RedEnvelopeOpenBean) {
                if (data.got) RedEnvelopeFlags.markGot(messageId, uiMsg) else RedEnvelopeFlags.markUsed(messageId, uiMsg)
                val context = fragment.context ?: return
                val result = if (data.got) context.getString(R.string.red_envelope_amount, data.amount)
                else context.getString(R.string.red_envelope_finished)
                CommonDialog.Builder(context)
                    .setTitle(sendFriendInfo.ifEmpty { null })
                    .setMessage(if (introduction.isEmpty()) result else "$introduction\n$result")
                    .setPositiveButton(context.getString(R.string.red_envelope_ok), null)
                    .create().show()
            }
        })
    }
}
