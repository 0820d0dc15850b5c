/*
 * Shows the result of a real-person check and lets the user resubmit it with a new picture or a
 * new capture. Every path ends in updateViews. With no URLs it only draws the stored user state;
 * otherwise it submits both images through updateRealPersonAuth and redraws from the response. A
 * failed submission's URLs are kept in pendingUrl and resultUrl, so replacing one image resubmits
 * it together with the other. The response code is written into this activity's own intent, which
 * the action button reads.
 */
package zyx.unico.sdk.main.authv2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.hiquan.R
import app.api.AccountManager
import app.api.ApiCallback
import app.api.updateRealPersonAuth
import common.databinding.ActivityRealPersonAuthResultBinding
import app.dialog.CommonDialog
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import app.loading.LoadingDialog
import app.recharge.RechargeManager
import app.base.BaseActivity
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.main.personal.others.AlbumUtils
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class RealPersonAuthResultActivity : BaseActivity() {
    private val binding by lazy { ActivityRealPersonAuthResultBinding.inflate(LayoutInflater.from(this)) }

    /**
     * The capture screen returns its image under "url". That image replaces avatarUrl, while
     * resultUrl carries over the other image from the last failed attempt. A cancelled result, or
     * one with no data, changes nothing.
     */
    private val resultLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == RESULT_OK) res.data?.let { data -> updateViews(data.getStringExtra("url"), resultUrl) }
        }
    }

    /**
     * Asks for confirmation first, because choosing a picture starts a new submission. The
     * uploaded URL becomes the authUrl argument and is paired with the pendingUrl kept from the
     * last failed attempt.
     */
    private fun showAvatarPicker() {
        val showAlbum = {
            AlbumUtils.open(this) { viewId, requestCode ->
                // 2 = camera, 1 = album
                val pictureType = when (viewId) { R.id.btn_camera -> 2; else -> 1 }
                AlbumUtils.pick(pictureType, this, true, 1080, 1080, requestCode = requestCode, callback = object : AlbumUtils.UploadCallback {
                    override fun onFileReady(file: java.io.File) {}
                    override fun onUploaded(url: String) = updateViews(pendingUrl, url)
                })
            }
        }
        CommonDialog.Builder(this).setMessage("修改头像后将重新提交真人认证").setPositiveButton("确定") { _, _ -> showAlbum() }.create().show()
    }

    /**
     * Both hold the raw arguments of the last failed submission and may be null. A null falls back
     * to the current user's stored image.
     */
    private var pendingUrl: String? = null
    private var resultUrl: String? = null

    /**
     * Hides the hint and both buttons first, so each branch shows only what applies. avatarUrl,
     * falling back to realPersonImg, goes to authPicture. authUrl, falling back to profilePicture,
     * goes to the avatar view.
     */
    fun updateViews(avatarUrl: String?, authUrl: String?) {
        binding.hintView.visibility = View.GONE
        binding.actionButton.visibility = View.GONE
        binding.reauthButton.visibility = View.GONE

        // Nothing is submitted here. Status 2 shows the passed state. Status 1 offers editing and
        // recapture. Any other status leaves the hint and both buttons hidden.
        if (avatarUrl == null && authUrl == null) {
            val userInfo = Util.currentUser()
            binding.avatar.loadImage(userInfo.profilePicture, Util.dp2px(158), Util.dp2px(158), transformation = RoundedCornersTransformation(Util.dp2px(5), 0))
            binding.authPicture.loadImage(userInfo.realPersonImg ?: "", Util.dp2px(158), Util.dp2px(158), transformation = RoundedCornersTransformation(Util.dp2px(5), 0))
            when (userInfo.realPersonStatus) {
                2 -> {
                    binding.hintView.setEnabled(true)
                    binding.hintView.setText(R.string.real_person_auth_success_hint)
                    binding.hintView.visibility = View.VISIBLE
                    binding.actionButton.setText(R.string.dialog_got)
                    binding.actionButton.visibility = View.VISIBLE
                }
                1 -> {
                    binding.hintView.setEnabled(true)
                    binding.hintView.setText(R.string.real_person_auth_success_hint2)
                    binding.hintView.visibility = View.VISIBLE
                    binding.actionButton.setText(R.string.edit_avatar)
                    binding.actionButton.visibility = View.VISIBLE
                    binding.reauthButton.visibility = View.VISIBLE
                }
            }
            return
        }

        // Example: start(context, "x") gives avatarUrl "x" and authUrl null, so profilePicture and
        // "x" are submitted as the pair.
        val resultAvatarUrl = avatarUrl ?: Util.currentUser().realPersonImg ?: ""
        val resultAuthUrl = authUrl ?: Util.currentUser().profilePicture
        binding.avatar.loadImage(resultAuthUrl, Util.dp2px(158), Util.dp2px(158), transformation = RoundedCornersTransformation(Util.dp2px(5), 0))
        binding.authPicture.loadImage(resultAvatarUrl, Util.dp2px(158), Util.dp2px(158), transformation = RoundedCornersTransformation(Util.dp2px(5), 0))

        val dialog = LoadingDialog.LoadingDialogBuilder(this).build()
        dialog.show()
        AccountManager.getInstance(this).updateRealPersonAuth(resultAuthUrl, resultAvatarUrl, object : ApiCallback<Any>() {
            override fun invoke(response: BaseResponseBean<Any>) {
                // The action button reads the last result from the "code" extra (0: passed, it only closes).
                intent.putExtra("code", response.code)
                if (response.code == 0) {
                    binding.hintView.setEnabled(true)
                    binding.hintView.setText(R.string.real_person_auth_success_hint)
                    binding.hintView.visibility = View.VISIBLE
                    binding.actionButton.setText(R.string.dialog_got)
                    binding.actionButton.visibility = View.VISIBLE
                    binding.reauthButton.visibility = View.GONE

                    // After a pass, a later edit no longer reuses anything from this attempt.
                    resultUrl = null
                    pendingUrl = null
                    RechargeManager.refresh()
                }
                else {
                    binding.hintView.setEnabled(false)
                    binding.hintView.setText(response.message)
                    binding.hintView.visibility = View.VISIBLE
                    binding.actionButton.setText(R.string.edit_avatar)
                    binding.actionButton.visibility = View.VISIBLE
                    binding.reauthButton.visibility = View.VISIBLE

                    // Stores the parameters rather than the resolved URLs, so a null still falls
                    // back to the stored user image on the next try.
                    pendingUrl = avatarUrl
                    resultUrl = authUrl
                }
                dialog.dismiss()
            }
        })
    }

    fun initView() {
        binding.ivBack.debounceClick { onBackPressed() }
        binding.actionButton.debounceClick {
            // Before any submission the default -1 applies, so only realPersonStatus decides: 2
            // leaves, anything else opens the picker. After a submission, a code of 0 always
            // leaves.
            if (intent.getIntExtra("code", -1) != 0 && Util.currentUser().realPersonStatus != 2) showAvatarPicker()
            else onBackPressed()
        }
        binding.reauthButton.debounceClick { resultLauncher.launch(Intent(this, RealPersonAuthCaptureActivity::class.java).putExtra("resultMode", true)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // registers the launcher before the activity is started
        resultLauncher.toString()
        initView()
        // A "url" extra starts a submission at once; without it, only the stored state is shown.
        updateViews(intent.getStringExtra("url"), null)
    }

    companion object {
        fun start(context: Context, url: String? = null) = context.startActivity(Intent(context, RealPersonAuthResultActivity::class.java).putExtra("url", url))
    }
}
