/*
 * A panel of album and gift actions for a quick chat with one target member. setup stores the
 * target id and fetches that member's UserInfo in the background. Both click handlers read that
 * info and stop with a toast while onlineInvisibleEnable is 1; otherwise they first collapse the
 * enclosing ConversationPanelLayout. Album picks are turned into EventBus.Item lists and sent
 * through EventBus.sendMessage with targetId, except on newer SDKs, where the activity's static
 * launcher takes the pick.
 */
package audio.lpt.room.quick

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.AccountManager
import app.api.ApiCallback
import app.config.ConfigManager
import app.databinding.TpQuickChatPanelMenuBinding
import app.dialog.MenuDialog
import app.event.EventBus
import com.hiquan.R
import kotlin.jvm.JvmOverloads
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.letter.widgets.ConversationPanelLayout
import zyx.unico.sdk.main.personal.profile.userinfo.album.NewAlbumEditActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.showIcon
import zyx.unico.sdk.widgets.giftbag.GiftDialogFragment
import zyx.unico.sdk.widgets.pub.PhotoSelectActivity

class TpQuickChatPanelMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    val binding = TpQuickChatPanelMenuBinding.inflate(LayoutInflater.from(context), this)

    private val itemCount = 14

    private var targetId = -1

    private var userInfo: UserInfo? = null

    init {
        // The config is read once, at construction, so a later change does not show or hide these
        // rows again.
        if (ConfigManager.instance.isMenuHidden()) {
            binding.layAlbum.visibility = GONE
            binding.layItem1.visibility = GONE
            binding.layItem2.visibility = GONE
        }
        binding.giftImage.showIcon(R.mipmap.letter_gift_icon)
        binding.layAlbum.debounceClick {
            // While userInfo is null (not loaded yet, or the request failed), this comparison is
            // false, so the action goes ahead.
            if (userInfo?.onlineInvisibleEnable == 1) {
                Util.showToast(R.string.onlineInvisibleEnableToast)
                return@debounceClick
            }
            setConversationPanelVisible(false)
            MenuDialog.Builder(context)
                .addItem("我的靓照", onItemClick = { dialog, which ->
                    NewAlbumEditActivity.start(context, Util.currentUser().id, 9) { photos ->
                        val list = photos.map { photo ->
                            EventBus.Item(photo.imageId, "${photo.headImageUrl}#${photo.width}#${photo.height}", photo.type)
                        }
                        // Each item's string joins URL, width and height with '#', so a 720×1280
                        // photo gives "url#720#1280".
                        EventBus.sendMessage(3, targetId, list)
                    }
                })
                .addItem("系统相册", onItemClick = { dialog, which ->
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        // SDK_INT above S_V2 means API 33 or later, where the system photo picker
                        // is used; the result goes to whoever registered the launcher, and if the
                        // launcher is null nothing happens.
                        TpQuickChatDialogActivity.launcher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    } else {
                        // Older versions use PhotoSelectActivity, whose results carry only a URL,
                        // so id and type are both sent as 0.
                        PhotoSelectActivity.start(context, 9) { images ->
                            val list = images.map { url -> EventBus.Item(0, url, 0) }
                            EventBus.sendMessage(3, targetId, list)
                        }
                    }
                })
                .create()
                .show()
        }
        binding.layGift.debounceClick {
            if (userInfo?.onlineInvisibleEnable == 1) {
                Util.showToast(R.string.onlineInvisibleEnableToast)
                return@debounceClick
            }
            setConversationPanelVisible(false)
            // If setup was never called, the dialog is opened for targetId -1.
            GiftDialogFragment.newInstance(1, targetId)
                .show(ViewUtils.findActivity(this)?.supportFragmentManager)
        }
    }

    /**
     * Until this is called, targetId stays -1 and album and gift actions use it. The member's
     * info, once loaded, tells whether the user is online-invisible to them.
     */
    fun setup(targetId: Int) {
        this.targetId = targetId
        // Only onSuccess is overridden, so a failed request leaves userInfo as it was. Responses
        // are not matched to targetId, so after repeated calls the last response to arrive wins.
        AccountManager.getInstance(this).getUserInfo(targetId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                userInfo = data
            }
        })
    }

    /**
     * The safe cast makes this a no-op when the parent is any other layout.
     */
    private fun setConversationPanelVisible(visible: Boolean) {
        (parent as? ConversationPanelLayout)?.setPanelVisible(visible)
    }
}
