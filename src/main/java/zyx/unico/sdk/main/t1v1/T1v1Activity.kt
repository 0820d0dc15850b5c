package zyx.unico.sdk.main.t1v1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.databinding.ActivityT1v1Binding
import com.hiquan.R
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/**
 * The 1v1 call screen, in its plainest form: it calls member memberId (callType 1 voice, 2 video)
 * and shows whom it calls until the member hangs up. The call engine (media and signalling) is not
 * part of this build, so the call stays at "calling".
 */
class T1v1Activity : BaseActivity() {
    companion object {
        /** Calls member [memberId] with [callType] (1 voice, 2 video); [refer] says from where (0: a chat). */
        fun start(activity: Activity?, memberId: Int, callType: Int, refer: Int) {
            activity ?: return
            activity.startActivity(Intent(activity, T1v1Activity::class.java)
                .putExtra("memberId", memberId).putExtra("callType", callType).putExtra("refer", refer))
        }
    }

    private val binding by lazy { ActivityT1v1Binding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.callType.setText(if (intent.getIntExtra("callType", 2) == 1) R.string.t1v1_voice else R.string.t1v1_video)
        binding.status.setText(R.string.t1v1_calling)
        binding.hangUp.debounceClick { finish() }
        AccountManager.getInstance(this).getUserInfo(intent.getIntExtra("memberId", 0), object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo?) {
                binding.nickName.text = data?.nickName
                binding.avatar.loadImage(data?.profilePicture, options = ViewUtils.avatarOptions())
            }
        })
    }
}
