/*
 * Private-chat title bar that inflates its views into itself, wires back and menu buttons, and
 * fetches activity-scoped view models lazily through the hosting activity. The host must call
 * setTargetAndCpStatus first: until then targetUserId is -1 and the menu does nothing. The menu
 * opens profile, alias editing, CP unbinding, history clearing and report screens, all keyed by
 * targetUserId. User info from the UserRepository LiveData fills the nickname and the target
 * holder, while shared padding data sets the inner padding.
 */
package audio.lpt.conversation.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.api.AccountManager
import app.api.ApiCallback
import app.config.AppLog
import app.ids.ResourceUtil
import app.config.Analytics
import app.dialog.CpCardDialog
import app.databinding.PrivateChatTitleV2Binding
import app.dialog.CommonDialog
import app.dialog.MenuDialog
import app.im.ChatHistory
import app.keyboard.KeyboardViewModel
import app.loading.LoadingDialog
import app.message.ChatTitleViewModel
import app.privatechat.UserRepository
import app.report.ChatReporter
import com.hiquan.R
import io.rong.imlib.model.Conversation
import zyx.unico.sdk.bean.IMAppLogInfo
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.audio.user.MemberCpCardBean
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.personal.edit.UserEditAliasActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class PrivateChatTitleV2Layout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with this view as the parent, so the title views become children of this layout
     * during construction.
     */
    val binding = PrivateChatTitleV2Binding.inflate(LayoutInflater.from(context), this)

    /**
     * The lookup runs on first access. If no activity is found, the lazy caches null and every
     * call through viewModel is skipped from then on.
     */
    private val viewModelLazy = lazy { ViewUtils.findActivity(this)?.let { ViewModelProvider(it)[ChatTitleViewModel::class.java] } }
    private val viewModel: ChatTitleViewModel? get() = viewModelLazy.value

    private var cpStatus: Int? = null
    private var userInfo: UserInfo? = null
    /**
     * A value of -1 marks "no target yet"; showMoreMenu rejects anything at or below zero.
     */
    private var targetUserId = -1

    private val pcViewModelLazy = lazy { ViewUtils.findActivity(this)?.let { ViewModelProvider(it)[UserRepository::class.java] } }
    private val pcViewModel: UserRepository? get() = pcViewModelLazy.value

    private val keyboardViewModelLazy = lazy { ViewUtils.findActivity(this)?.let { ViewModelProvider(it)[KeyboardViewModel::class.java] } }
    private val keyboardViewModel: KeyboardViewModel? get() = keyboardViewModelLazy.value

    init {
        ViewUtils.observe(ViewUtils.getFitsSysPaddingData(), this) { applyFitsPadding(it) }
        with(ViewUtils) {
            binding.ivBack.debounceClick {
                val activity = findActivity(this@PrivateChatTitleV2Layout)
                activity?.onBackPressed()
            }

            binding.imgvMenu.debounceClick {
                keyboardViewModel?.setKeyboardVisible(false)
                showMoreMenu()
            }
        }

        // This runs during construction, so pcViewModelLazy resolves here; if no activity is
        // reachable at that moment, null is cached and user info is never observed.
        pcViewModel?.apply {
            userInfoLive?.let { live ->
                ViewUtils.observe(live, this@PrivateChatTitleV2Layout) { bindUserInfo(it) }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each size change passes the new height to the activity-scoped view model.
        viewModel?.updateTitleHeight(h)
    }

    /**
     * Only stores the values. bindUserInfo reads targetUserId when the next user info arrives, so
     * setting it before that emission makes chatTargetHolder receive the real id.
     */
    fun setTargetAndCpStatus(targetId: Int, status: Int) {
        targetUserId = targetId
        cpStatus = status
    }

    private fun showClearHistoryDialog() {
        context.let {
            val dialog = CommonDialog.Builder(it)
                .setTitle("确认清空消息记录吗？")
                .setMessage("清空记录后，不可恢复")
                .setNegativeButton(ResourceUtil.getString(R.string.cancel)) { _, _ ->
                }
                .setPositiveButton(ResourceUtil.getString(R.string.confirm)) { _, _ ->
                    keyboardViewModel?.setPanelState(0)
                    // Not cancelable, so it stays up until the clearConversation callback
                    // dismisses it.
                    val loadingDialog = LoadingDialog.LoadingDialogBuilder(it)
                        .setCancelable(false)
                        .build()
                    loadingDialog.show()
                    ChatHistory.clearConversation(Conversation.ConversationType.PRIVATE, targetUserId.toString()) {
                        loadingDialog.dismiss()
                    }
                }
                .create()
            dialog.show()
        }
    }

    private fun showMoreMenu() {
        // Blocks the menu until a positive target id has been set.
        if (targetUserId <= 0) return
        val params = HashMap<String, String>()
            .apply {
                this["id"] = Util.currentUser().id.toString()
                this["gender"] = Util.currentUser().gender.toString()
            }

        Analytics.track("clickPrivateChatMore", params)
        MenuDialog.Builder(context)
            .addItem("查看资料") { _, _ ->
                UserInfoActivity.start(context, targetUserId)
            }
            .addItem("设置备注名") { _, _ ->
                UserEditAliasActivity.start(context, targetUserId, this@PrivateChatTitleV2Layout.userInfo?.nickName)
            }
            .apply {
                // The unbind item appears only when cpStatus is exactly 1; null or any other value
                // leaves it out. Inside apply it still sits between the alias and clear-history
                // items.
                if (cpStatus == 1) {
                    addItem("解除CP") { _, _ ->
                        AccountManager.getInstance(this@PrivateChatTitleV2Layout).unbind(targetUserId, object :
                            ApiCallback<MemberCpCardBean>() {
                            override fun onSuccess(bean: MemberCpCardBean?) {
                                // A null bean on success shows no card.
                                bean?.let { CpCardDialog(this@PrivateChatTitleV2Layout.context).showCard(it) }
                            }
                        })
                    }
                }
            }
            .addItem("清空聊天记录") { _, _ ->
                showClearHistoryDialog()
            }
            .addItem("举报") { _, _ ->
                ReportActivity.start(context, 3, targetUserId)
            }
            .addItem("上报") { _, _ ->
                Util.showToast("已上报")
                // The log entry is written before the report call for the same target.
                AppLog.log(IMAppLogInfo("api#1v1#zego"))
                ChatReporter.report(targetUserId)
            }
            .addItem("取消") { _, _ -> }
            .create()
            .show()
    }

    private fun applyFitsPadding(pixels: Int?) {
        if (pixels == null) return
        // Integer division splits the value evenly on all four sides, e.g. 25 pixels gives 12 per
        // side and drops the remainder.
        binding.fitsSys.setPadding(pixels / 2, pixels / 2, pixels / 2, pixels / 2)
    }

    /**
     * A null info clears both the cached userInfo and the nickname text, so the alias screen would
     * then receive a null nickname.
     */
    private fun bindUserInfo(info: UserInfo?){
        this.userInfo = info
        binding.chatTargetHolder.set(targetUserId)
        binding.nickname.text = info?.nickName
    }
}
