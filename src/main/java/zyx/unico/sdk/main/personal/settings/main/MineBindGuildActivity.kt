/*
 * Lets the user enter an invitation code, confirm the matching inviter, and bind to them, while
 * separately showing any inviter already bound. A space filter and a text watcher keep the code
 * field free of spaces, and the watcher enables and restyles the confirm button. Confirming sends
 * the code to AccountManager.bindInvite, which returns the inviter's UserInfo. A dialog then shows
 * that inviter, and only its positive button passes the same code on to RechargeManager.bindGuild.
 * The current user info, observed from RechargeManager, decides whether the bound-inviter panel or
 * the empty panel is visible.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import com.hiquan.R
import app.base.BaseActivity
import app.dialog.CommonDialog
import app.loading.LoadingDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.track.ClickTracker
import pa.nd.MineBindGuildBinding
import app.recharge.RechargeManager
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class MineBindGuildActivity : BaseActivity() {

    /**
     * Inflated lazily on first access, which is setContentView in onCreate; every later use of
     * binding reuses that same view tree.
     */
    val binding by lazy { MineBindGuildBinding.inflate(layoutInflater) }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MineBindGuildActivity::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.imgMineBindGuildBack.debounceClick {
            finish()
        }
        binding.etMineBindGuildContent.addTextChangedListener(contentWatcher)
        // Only a keystroke whose source is exactly one space is dropped here; inserted text such
        // as a pasted "ab c" passes through, and contentWatcher strips its spaces afterwards.
        binding.etMineBindGuildContent.filters = arrayOf(spaceFilter)
        binding.txtMineBindGuildConfirm.debounceClick {
            val loadingDialog = LoadingDialog.LoadingDialogBuilder(this).build()
            loadingDialog.show()

            val code = binding.etMineBindGuildContent.text.toString().trim()
            // The watcher removes spaces only, so trim() can still reduce the text to empty (for
            // example a lone line break); in that case the loading dialog just shown is closed and
            // nothing is sent.
            if (code.isEmpty()) {
                loadingDialog.dismiss()
                return@debounceClick
            }
            // This call only resolves the code to the inviter's details; the actual binding
            // happens later, when the user accepts the dialog built in onSuccess.
            AccountManager.getInstance(this).bindInvite(code, object : ApiCallback<UserInfo>() {
                override fun onSuccess(data: UserInfo) {
                    super.onSuccess(data)
                    loadingDialog.dismiss()
                    // Here it is the clicked confirm view, so the dialog is created with that
                    // view's context.
                    CommonDialog.Builder(it.context)
                        .setTitle("邀请确认")
                        .setMessage("邀请人昵称:" + data.nickName + "\n" + "邀请人ID:" + data.roomNo)
                        .setPositiveButton("确认绑定"){
                            di, which ->
                            ClickTracker.trackDialogClick(di, which)
                            RechargeManager.bindGuild(code, this@MineBindGuildActivity)
                        }
                        .setNegativeButton("取消"){
                            di, which ->
                            ClickTracker.trackDialogClick(di, which)
                        }
                        .create()
                        .show()

                }

                // Failure only closes the loading dialog, so the entered code stays in the field
                // and can be confirmed again.
                override fun onFailure(error: Throwable) {
                    super.onFailure(error)
                    loadingDialog.dismiss()
                }

            })
        }

        // Both inviteNickName and inviteRoomNo must be non-empty to show the bound inviter; a null
        // user info or either field missing falls back to the empty layout.
        RechargeManager.userInfo().observe(this@MineBindGuildActivity){
           if (!it?.inviteNickName.isNullOrEmpty() &&
               !Util.stringUtils.isEmpty(it?.inviteRoomNo)) {
               binding.emptyLayout.visibility = View.GONE
               binding.inviteLayout.visibility = View.VISIBLE
               binding.inviteInfo.setText("邀请人昵称:${it?.inviteNickName}\n" +
                       "邀请人ID:${it?.inviteRoomNo}")
           }else{
               binding.emptyLayout.visibility = View.VISIBLE
               binding.inviteLayout.visibility = View.GONE
           }
        }
    }

    private val contentWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val content = s.toString()
            // setText with the joined pieces fires onTextChanged again with space-free text, and
            // that second pass takes the else branch to update the button; for example "ab c"
            // becomes "abc", and the cursor is placed at start, where the edit began.
            if (content.contains(" ")) {
                val splitList = content.split(" ")
                val stringBuffer = StringBuffer()
                splitList.forEach { str ->
                    stringBuffer.append(str)
                }
                binding.etMineBindGuildContent.setText(stringBuffer.toString())
                binding.etMineBindGuildContent.setSelection(start)
            } else {
                val code = binding.etMineBindGuildContent.text
                val hasContent = code.isNotEmpty()
                binding.txtMineBindGuildConfirm.setBackgroundResource(
                    if (hasContent) R.drawable.shape_primary_26 else R.drawable.shape_fff_26_storke_cfcfcf_1
                )
                // The button is clickable and shown in the filled style only while the field has
                // at least one character; when the field is empty it uses the outlined style and
                // grey text.
                binding.txtMineBindGuildConfirm.isEnabled = hasContent
                binding.txtMineBindGuildConfirm.setTextColor(
                    if (hasContent) Color.WHITE else 0xFF939393.toInt()
                )
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private val spaceFilter = object : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return if (source == " ") {
                ""
            } else null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher that was added in onCreate so that no further text callbacks reach
        // this activity's binding.
        binding.etMineBindGuildContent.removeTextChangedListener(contentWatcher)
    }
}
