package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import app.databinding.DialogCpCardBinding
import com.hiquan.R
import zyx.unico.sdk.bean.audio.user.MemberCpCardBean
import zyx.unico.sdk.tools.ViewUtils.Companion.avatarOptions
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Shows a member's CP card: both avatars and the CP's name badge. */
class CpCardDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    private val binding = DialogCpCardBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.close.debounceClick { dismiss() }
    }

    /** Shows [bean]; [type] 1: the viewer's own CP, so a new invitation cannot be taken up. */
    fun showCard(bean: MemberCpCardBean, type: Int = 0) {
        binding.selfAvatar.loadImage(bean.profilePicture, options = avatarOptions())
        binding.cpAvatar.loadImage(bean.cpProfilePicture, options = avatarOptions())
        binding.nameIcon.loadImage(bean.cpNameIcon)
        binding.title.text = if (type == 1) "你已有CP啦" else "CP卡片"
        binding.hint.text = if (type == 1) "已与TA组成CP，暂时不能接受新的CP邀请" else bean.cpTime
        show()
    }
}
