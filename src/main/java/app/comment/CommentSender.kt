package app.comment

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.AccountManager
import app.api.ApiCallback
import app.api.commentDynamic
import app.api.praiseDynamic
import com.google.gson.Gson
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicPraise
import zyx.unico.sdk.tools.Util

/**
 * Sends comments and likes on feed posts. Each success is broadcast in the app ("actionDynamicComment"
 * with the comment, "actionDynamicDetailsLike" with the like, both as JSON with the post's
 * "dynamicId"), so every open list and details page updates; a refusal shows the server's message.
 */
object CommentSender {

    /** [account] 0 means nobody is logged in. type 1 comments the post, type 2 answers the comment [replyId]. */
    fun send(context: Context, account: Int, dynamicId: Int, type: Int, text: String, replyId: Int?) {
        if (account == 0) {
            Util.showToast("请先登录")
            return
        }
        AccountManager.getInstance(context).commentDynamic(dynamicId, type, text, replyId, object : ApiCallback<DynamicComment>() {
            override fun onSuccess(data: DynamicComment) {
                broadcast(Intent("actionDynamicComment").putExtra("dynamicId", dynamicId).putExtra("commentBean", Gson().toJson(data)))
            }
        })
    }

    /** Likes the post (type 1). */
    fun praise(dynamicId: Int, type: Int) {
        AccountManager.getInstance().praiseDynamic(dynamicId, type, object : ApiCallback<DynamicPraise>() {
            override fun onSuccess(data: DynamicPraise) {
                broadcast(Intent("actionDynamicDetailsLike").putExtra("dynamicId", dynamicId).putExtra("praiseBean", Gson().toJson(data)))
            }
        })
    }

    private fun broadcast(intent: Intent) = LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(intent)
}
