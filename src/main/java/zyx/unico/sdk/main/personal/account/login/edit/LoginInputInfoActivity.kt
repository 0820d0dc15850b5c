/*
 * Collects the profile a freshly logged-in account must supply (avatar, nickname, gender and
 * birthday) and registers it through AccountManager. Fields are seeded from LoginCache and the
 * login payload in the intent. Every nickname, gender or avatar change funnels into
 * refreshConfirm, which enables the confirm button only when all three are set. An avatar counts
 * only once AlbumUtils reports an uploaded URL. A successful register stores the user, clears
 * LoginCache, marks the screen registered and opens IndexActivity. Otherwise finish drops the
 * pending login when LoginTypesActivity is still open.
 */
package zyx.unico.sdk.main.personal.account.login.edit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.bumptech.glide.Glide
import com.hiquan.R
import java.io.File
import java.util.Calendar
import app.api.AccountManager
import app.api.ApiCallback
import app.core.AppContext
import app.base.BaseActivity
import app.broadcast.BroadcastDispatcher
import lib.databinding.LoginInputInfoBinding
import app.loading.LoadingDialog
import lib.login.LoginCache
import lib.picker.DatePicker
import lib.task.TaskManager
import app.track.ClickTracker
import app.user.TokenManager
import lib.user.UserInfoManager
import app.config.Analytics
import app.config.SimpleTextWatcher
import app.config.TimeFormat
import com.bumptech.glide.request.RequestOptions
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.basic.api.ServerException
import zyx.unico.sdk.bean.AwardGoldBean
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity
import zyx.unico.sdk.main.personal.others.AlbumUtils
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class LoginInputInfoActivity : BaseActivity() {

    private val binding by lazy { LoginInputInfoBinding.inflate(layoutInflater) }
    private val referrer by lazy { intent.getStringExtra("refer")!! }
    /**
     * The login payload is mutated in onSuccess with the reward fields before being handed to
     * IndexActivity.
     */
    private val loginData by lazy { intent.getSerializableExtra("loginInfo") as LoginDataBean }
    /**
     * Cached avatars whose value starts with "default" are treated as absent, so such a user must
     * pick and upload a real one before confirming.
     */
    private val savedAvatar by lazy {
        LoginCache.avatar().let { if (it != null && it.startsWith("default")) null else it }
    }
    private val defaultNickname by lazy { LoginCache.nickname() }
    private val defaultGender by lazy { LoginCache.gender() }
    /**
     * Gender is 1 for male and 2 for female, matching the two option layouts; it stays null until
     * one is chosen.
     */
    private var gender: Int? = null
    private var birthdayMillis: Long? = null
    /**
     * This holds the uploaded avatar URL, not a local path; it is set only by a cached avatar or a
     * finished upload, and reset to null when an upload fails.
     */
    private var avatarUrl: String? = null
    /**
     * This flag is set only after a successful registration, so finish can tell whether to discard
     * the pending login.
     */
    private var registered = false

    private val nicknameWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            // characters above code 128 count twice toward the limit of 20
            while (s.toString().sumOf { if (it.code > 128) 2 else 1 } > 20)
                s.delete(s.length - 1, s.length)
            refreshConfirm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.confirm.isEnabled = false
        // Only a non-empty cached avatar pre-fills avatarUrl, letting a returning user confirm
        // without uploading again.
        if ((savedAvatar?.length ?: 0) > 0) {
            avatarUrl = savedAvatar
            binding.avatar.loadImage(
                savedAvatar,
                Util.dp2px(100),
                Util.dp2px(100),
                placeholder = R.mipmap.input_info_avatar,
                transformation = ViewUtils.roundTransform()
            )
        }
        binding.nickname.setText(defaultNickname)
        val calendar = Calendar.getInstance()
        // The default birthday is 21 years before now, minus one day (86400000 ms); if today is
        // the 10th in year Y, it shows the 9th in year Y−21.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 21)
        birthdayMillis = calendar.timeInMillis - 86400000
        binding.birthday.text =
            TimeFormat.format(birthdayMillis!!, "yyyy-MM-dd")
        // Any cached gender other than 1 or 2 leaves gender null, so the user must choose one.
        if (defaultGender == 1 || defaultGender == 2) setGender(defaultGender!!)
        refreshConfirm()
        binding.btnBack.setOnClickListener { onBackClicked(it) }
        binding.nickname.addTextChangedListener(nicknameWatcher)
        binding.avatar.debounceClick { openAlbum() }
        binding.birthday.debounceClick { showDatePicker() }
        binding.layGenderMale.debounceClick { setGender(1) }
        binding.layGenderFemale.debounceClick { setGender(2) }
        binding.confirm.debounceClick { submit() }
        binding.logout.debounceClick { TokenManager.clear() }
    }

    /**
     * The nickname is trimmed, so whitespace alone does not enable confirm. The birthday is not
     * checked here because onCreate always sets one.
     */
    private fun refreshConfirm() {
        val nickname = binding.nickname.text.toString().trim()
        val isEnable = gender != null && (avatarUrl?.length ?: 0) > 0 && nickname.isNotEmpty()
        binding.confirm.setBackgroundResource(if (isEnable) R.drawable.ripple_red_button else R.drawable.shape_login_button_disable)
        binding.confirm.isEnabled = isEnable
        binding.confirm.setTextColor(Util.parseColor(if (isEnable) "#FFFFFF" else "#939393"))
    }

    /**
     * Both options are restyled on every call, so exactly one shows the selected look.
     */
    private fun setGender(gender: Int) {
        this.gender = gender
        binding.ivGenderMale.setImageResource(if (gender == 1) R.mipmap.login_input_gender_male_selected else R.mipmap.login_input_gender_male)
        binding.tvGenderMale.setTextColor(Util.parseColor(if (gender == 1) "#4A4F59" else "#AEAEAE"))
        binding.layGenderMale.setBackgroundResource(if (gender == 1) R.drawable.shape_b8f5ff_30 else R.drawable.shape_f6f7fa_30)
        binding.ivGenderFemale.setImageResource(if (gender == 2) R.mipmap.login_input_gender_female_selected else R.mipmap.login_input_gender_female)
        binding.tvGenderFemale.setTextColor(Util.parseColor(if (gender != 2) "#AEAEAE" else "#4A4F59"))
        binding.layGenderFemale.setBackgroundResource(if (gender == 2) R.drawable.shape_ffcbe3_30 else R.drawable.shape_f6f7fa_30)
        refreshConfirm()
    }

    fun onBackClicked(view: View) {
        ClickTracker.trackClick(view)
        ViewUtils.hideKeyboard(this)
        finish()
    }

    private fun showDatePicker() {
        // The picker is seeded by splitting the displayed text, which onCreate and the listener
        // below always write as yyyy-MM-dd, giving year, month and day.
        val date = binding.birthday.text.toString().split("-")
        val datePicker = DatePicker.Builder(this)
            .also {
                if (date.isNotEmpty()) it.setDate(
                    date[0].toInt(),
                    date[1].toInt(),
                    date[2].toInt()
                )
            }
            .setOnDateSetListener { date ->
                val dateText =
                    "${date[0]}-${date[1].let { if (it < 10) "0$it" else "$it" }}-${date[2].let { if (it < 10) "0$it" else "$it" }}"
                birthdayMillis = TimeFormat.parse(dateText, "yyyy-MM-dd")
                binding.birthday.text = dateText
            }
            .build()
        datePicker.show()
    }

    private fun openAlbum() {
        AlbumUtils.open(this) { viewId, requestCode ->
            val purpose = when (viewId) {
                // The camera button selects purpose 2 and any other choice selects 1; pick is
                // asked for a 1080 by 1080 image.
                R.id.btn_camera -> 2
                else -> 1
            }
            AlbumUtils.pick(
                purpose, this, true, 1080, 1080,
                requestCode = requestCode,
                callback = object : AlbumUtils.UploadCallback {
                    // The local file is shown at once with the spinner, but avatarUrl is left
                    // unchanged until onUploaded, so a new picture counts only after its upload
                    // finishes.
                    override fun onFileReady(file: File) {
                        if (isDestroyed) return
                        Glide.with(binding.avatar)
                            .load(file)
                            .apply(
                                RequestOptions()
                                    .placeholder(R.mipmap.input_info_avatar)
                                    .transform(ViewUtils.roundTransform())
                            )
                            .into(binding.avatar)
                        binding.uploadLoading.visibility = View.VISIBLE
                    }

                    override fun onUploaded(url: String) {
                        binding.uploadLoading.visibility = View.GONE
                        avatarUrl = url
                        refreshConfirm()
                    }

                    // A failed upload clears avatarUrl even when a cached avatar was pre-filled,
                    // which disables confirm until another upload succeeds.
                    override fun onUploadFailed() {
                        if (isDestroyed) return
                        binding.uploadLoading.visibility = View.GONE
                        avatarUrl = null
                        Glide.with(binding.avatar)
                            .load(R.mipmap.input_info_avatar)
                            .into(binding.avatar)
                        refreshConfirm()
                    }
                }
            )
        }
    }

    override fun finish() {
        super.finish()
        // The check runs after super.finish. Cached login data and user info are cleared only when
        // LoginTypesActivity is still among the app's activities and no registration succeeded.
        val byOther = AppContext.get().hasActivity(LoginTypesActivity::class.java)
        // leaving without registering drops the pending login
        if (!registered && byOther) {
            LoginCache.clear()
            UserInfoManager.setUserInfo(null)
        }
    }

    /**
     * Any missing required value ends the submit silently. The confirm button's enabled state
     * normally prevents this, and the birthday is always set.
     */
    private fun submit() {
        val gender = this.gender ?: return
        val nickname = binding.nickname.text.toString().trim()
        val avatar = avatarUrl ?: return
        val birthday = birthdayMillis ?: return
        // The loading dialog stays up for the whole request and is dismissed first in each
        // callback.
        LoadingDialog.LoadingDialogBuilder(this).build().apply {
            show()
            AccountManager.getInstance(this@LoginInputInfoActivity)
                .register(gender, avatar, nickname, birthday,
                    object : ApiCallback<AwardGoldBean>() {
                        override fun onFailure(t: Throwable) {
                            dismiss()
                            // For code 4023 the server's message is used as a suggested nickname;
                            // it replaces the field with the cursor at its end, and the dialog is
                            // already dismissed so the user can resubmit.
                            if (t is ServerException && t.code == 4023) {
                                Util.showToast("昵称已存在.系统为您推荐了类似昵称")
                                binding.nickname.setText(t.message ?: "")
                                binding.nickname.setSelection(t.message?.length ?: 0)
                            } else super.onFailure(t)
                        }

                        // The stored user comes from the login payload with the entered nickname,
                        // avatar and gender; the birthday is sent to register but not copied here.
                        override fun onSuccess(result: AwardGoldBean) {
                            dismiss()
                            UserInfoManager.setUserInfo(
                                LoginDataBean.convert(loginData)
                                    .copy(
                                        nickname = nickname,
                                        avatar = avatar,
                                        gender = gender
                                    )
                            )
                            LoginCache.clear()
                            // registered is set before IndexActivity launches, so a later finish
                            // of this screen keeps the new login.
                            registered = true
                            loginData.rewardList = result.rewardList
                            loginData.registerAward = result.registerAward
                            Analytics.setUserId(loginData.id.toString())
                            TaskManager.refresh()
                            BroadcastDispatcher.getInstance(App.instance)
                                .send(Intent("actionUserLogin"))
                            Analytics.track("registerCompleted")
                            IndexActivity.launch(this@LoginInputInfoActivity, loginData)
                        }
                    })
        }
    }

    companion object
}
