/*
 * Runs the home screen: it shows the current member's nickname and id, and wires each entry row to
 * the screen it opens. On create it also starts the gift fetch and a session refresh. launch opens
 * the home on a fresh task, and finish hands over to the launcher once the member is no longer
 * logged in.
 */
package zyx.unico.sdk.main.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.gift.GiftFetcher
import app.session.SessionManager
import app.databinding.ActivityIndexBinding
import audio.lpt.room.TpRoomActivity
import com.google.gson.JsonObject
import com.hiquan.R
import lib.user.UserInfoManager
import zyx.unico.sdk.main.dynamic.DynamicSquareActivity
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.main.personal.settings.main.MineBindGuildActivity
import zyx.unico.sdk.main.personal.settings.main.SettingsFunctionActivity
import zyx.unico.sdk.main.authv2.RealPersonAuthCaptureActivity
import zyx.unico.sdk.main.driftbottle.DriftBottleActivity
import zyx.unico.sdk.main.game.gamecenter.GameCenterActivity
import zyx.unico.sdk.main.letter.conversationlist.MessageListFragment
import zyx.unico.sdk.main.t1v1.invite.T1v1WuRaoTipDialogActivity
import zyx.unico.sdk.main.t1v1.match.T1v1QuickMatchForBoyActivity
import zyx.unico.sdk.main.wallet.BindWithdrawMethodActivity
import zyx.unico.sdk.main.noble.NobleActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.price.PriceSettingActivity
import zyx.unico.sdk.main.rank.RankActivity
import zyx.unico.sdk.main.shop.ShopActivity
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.hd.timegiftbag.TimeGiftPaySelectActivity
import zyx.unico.sdk.main.personal.verify.RealNameAuthActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The home: the logged-in member, and the way into the app's screens. */
class IndexActivity : BaseActivity() {

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK drops every activity of the task before the home starts, so
         * back from the home leaves the app.
         */
        fun launch(context: Context, loginData: LoginDataBean) {
            context.startActivity(
                Intent(context, IndexActivity::class.java)
                    .putExtra("loginInfo", loginData)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /** The home closes on logout, and the launcher then shows the login choice on a cleared task, the only screen left. */
    override val isExitEnabled = true

    override fun finish() {
        super.finish()
        // The login check comes after super.finish, so a plain finish while still logged in only
        // closes the home.
        if (!Util.isLoggedIn()) startActivity(
            Intent(this, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With no stored user, the name shows empty and the id shows 0.
        val user = UserInfoManager.getUserInfo()
        binding.userName.text = user?.nickname ?: ""
        binding.userId.text = getString(R.string.user_id, user?.id ?: 0)
        binding.settingsEntry.debounceClick { SettingsFunctionActivity.start(this) }
        binding.bindGuildEntry.debounceClick { MineBindGuildActivity.start(this) }
        // Quick match starts with argument 2. The two withdraw entries below differ only in the
        // type extra: 0 for bank card and 1 for Alipay.
        binding.quickMatchEntry.debounceClick { T1v1QuickMatchForBoyActivity.start(this, 2) }
        binding.wuRaoTipEntry.debounceClick { T1v1WuRaoTipDialogActivity.launch(this) }
        binding.bindBankCardEntry.debounceClick { startActivity(Intent(this, BindWithdrawMethodActivity::class.java).putExtra("type", 0)) }
        binding.bindAliPayEntry.debounceClick { startActivity(Intent(this, BindWithdrawMethodActivity::class.java).putExtra("type", 1)) }
        binding.realPersonAuthEntry.debounceClick { startActivity(Intent(this, RealPersonAuthCaptureActivity::class.java)) }
        binding.driftBottleEntry.debounceClick { DriftBottleActivity.start(this, "Home") }
        binding.gameCenterEntry.debounceClick { GameCenterActivity.start(this, 0, 0, 0) }
        binding.nobleEntry.debounceClick { NobleActivity.start(this) }
        binding.rankEntry.debounceClick { RankActivity.start(this) }
        binding.priceEntry.debounceClick { PriceSettingActivity.start(this) }
        binding.shopEntry.debounceClick { ShopActivity.start(this) }
        // user?.id is passed as it is, so with no stored user the profile opens with a null id.
        binding.profileEntry.debounceClick { UserInfoActivity.start(this, user?.id) }
        binding.realNameEntry.debounceClick { RealNameAuthActivity.start(this) }
        binding.streamPreviewEntry.debounceClick { StreamPreviewActivity.launch(this) }
        // Only a whole number opens a voice room. Input such as 12a, or an empty field, makes
        // toIntOrNull return null, and the tap does nothing.
        binding.voiceRoomEntry.debounceClick { binding.roomNoInput.text.toString().toIntOrNull()?.let { TpRoomActivity.start(this, it, null) } }
        binding.giftPackEntry.debounceClick {
            AccountManager.getInstance(this).currentGiftPack(object : ApiCallback<JsonObject?>() {
                override fun onSuccess(data: JsonObject?) {
                    // A null reply opens nothing; otherwise the pack's id and price are passed on
                    // as strings.
                    data?.let { TimeGiftPaySelectActivity.start(this@IndexActivity, it["id"].asString, it["price"].asString, 0) }
                }
            })
        }
        binding.dynamicSquare.debounceClick { startActivity(Intent(this, DynamicSquareActivity::class.java)) }
        // The message page over the home, until back.
        binding.messageEntry.debounceClick {
            // Using add rather than replace leaves the home's views in place underneath. The
            // back-stack entry is what lets back pop the message page instead of finishing the
            // activity.
            supportFragmentManager.beginTransaction().add(android.R.id.content, MessageListFragment.newInstance())
                .addToBackStack(null).commit()
        }
        // This runs on every create, so a recreated activity fetches the gifts again.
        GiftFetcher.fetchGift()
        // The member as the server holds them now (VIP state, wallet), for the screens that read Util.currentUser().
        SessionManager.refresh()
    }
}
