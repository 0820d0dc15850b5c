/*
 * Lets the user set the remark name under which they see another member. The name is checked for
 * length and saved through the account API. On success it asks the member data to refresh and
 * closes the screen.
 */
package zyx.unico.sdk.main.personal.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.api.setAlias
import app.base.BaseActivity
import app.databinding.ActivityUserEditAliasBinding
import app.repository.MemberRepository
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Setting the remark name (备注名) under which the logged-in member sees another member. */
class UserEditAliasActivity : BaseActivity() {
    companion object {
        /** Names are at most this many characters. */
        private const val MAX_LENGTH = 10

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, memberId: Int, nickName: String?) {
            context?.startActivity(Intent(context, UserEditAliasActivity::class.java).putExtra("memberId", memberId).putExtra("nickName", nickName))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityUserEditAliasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Prefills the field with the passed nickName. A missing extra leaves it empty.
        binding.aliasEdit.setText(intent.getStringExtra("nickName"))
        binding.save.debounceClick {
            // Trims spaces at the ends before the check. An empty name is not rejected and is sent
            // as it is.
            val alias = binding.aliasEdit.text.toString().trim()
            // Counts UTF-16 chars: 10 passes, and 11 shows the toast and keeps the screen open.
            if (alias.length > MAX_LENGTH) {
                Util.showToast("备注名不能超过${MAX_LENGTH}个字")
                return@debounceClick
            }
            // A missing memberId extra is sent as 0.
            AccountManager.getInstance(this).setAlias(intent.getIntExtra("memberId", 0), alias, object : ApiCallback<Any?>() {
                // Only success is handled here, so on failure the screen stays open with the text
                // unchanged.
                override fun onSuccess(data: Any?) {
                    Util.showToast("备注名已保存")
                    // Asks for a refresh so other screens pick up the new remark name.
                    MemberRepository.requestRefresh()
                    finish()
                }
            })
        }
    }
}
