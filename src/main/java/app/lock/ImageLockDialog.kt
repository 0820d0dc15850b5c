package app.lock

import android.content.Context
import app.api.AccountManager
import app.api.ApiCallback
import app.api.mediaUnlockInfo
import app.api.unlockMedia
import app.dialog.CommonDialog
import zyx.unico.sdk.bean.MediaUnlockInfo
import zyx.unico.sdk.tools.Util

/** Unlocking a locked photo or video with gold coins. */
object ImageLockDialog {
    /**
     * Answers [callback] true when the member may see the media [id] (type 0 a photo, 1 a video):
     * at once when already unlocked, else after asking to unlock it and paying. [mode] says where
     * the ask comes from: 0 when the media opens, 1 when the member tapped to unlock.
     */
    fun checkUnlock(context: Context, mode: Int, type: Int, id: Int, callback: (Boolean) -> Unit) {
        AccountManager.getInstance(context).mediaUnlockInfo(type, id, object : ApiCallback<MediaUnlockInfo>() {
            override fun onSuccess(data: MediaUnlockInfo?) {
                if (data?.unlocked == true) callback(true) else ask(context, type, id, data ?: MediaUnlockInfo(), callback)
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                callback(false)
            }
        })
    }

    private fun ask(context: Context, type: Int, id: Int, info: MediaUnlockInfo, callback: (Boolean) -> Unit) {
        CommonDialog.Builder(context)
            .setTitle(if (type == 1) "解锁视频" else "解锁照片")
            .setMessage("花费${info.price}金币解锁查看（你有${info.gold}金币）")
            .setNegativeButton("取消") { _, _ -> callback(false) }
            .setPositiveButton("解锁") { _, _ ->
                AccountManager.getInstance(context).unlockMedia(type, id, object : ApiCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        Util.showToast("解锁成功")
                        callback(true)
                    }

                    override fun onFailure(t: Throwable) {
                        super.onFailure(t)
                        callback(false)
                    }
                })
            }
            .setCancelable(false)
            .create()
            .show()
    }
}
