package zyx.unico.sdk.main.personal.profile.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.databinding.ActivityUserInfoBinding
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hiquan.R
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** A member's profile, in its plainest form: avatar, nickname and ID from the server. */
class UserInfoActivity : BaseActivity() {

    companion object {
        /** [refer] names where the profile was opened from; [tab] and [dynamicId] pick what it opens on. */
        fun start(context: Context?, memberId: Int?, refer: String = "", x: Int = 0, @StringRes tab: Int = 0, dynamicId: Int = 0) {
            context ?: return
            memberId ?: return
            context.startActivity(
                Intent(context, UserInfoActivity::class.java).putExtra("memberId", memberId).putExtra("refer", refer)
                    .putExtra("x", x).putExtra("tab", tab).putExtra("dynamicId", dynamicId)
            )
        }
    }

    private val binding by lazy { ActivityUserInfoBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        AccountManager.getInstance(this).getUserInfo(intent.getIntExtra("memberId", 0), object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo?) {
                data ?: return
                binding.avatar.loadImage(data.avatar?.takeIf { it.isNotEmpty() }, placeholder = R.mipmap.default_avatar, transformation = CircleCrop())
                binding.nickName.text = data.nickName
                binding.roomNo.text = getString(R.string.user_id, data.roomNo)
            }
        })
    }
}
