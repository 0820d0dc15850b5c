/*
 * Shows a text-only drift bottle entry: avatar, nickname, a gender and age badge and the text, all
 * filled by set from one DriftBottleDetailBean. The avatar click handler, registered in init,
 * reads the bean that set last stored to open that member's profile, so it passes a null id until
 * set has run.
 */
package zyx.unico.sdk.main.driftbottle.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.Analytics
import app.span.ConversationSpanFactory
import pa.databinding.DriftBottleTextPreviewBinding
import pa.span.BitmapSpan
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.DriftBottleDetailBean
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class DriftBottleTextPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ConstraintLayout(context,attrs) {
    private var detail:DriftBottleDetailBean? = null
    val viewBinding = DriftBottleTextPreviewBinding.inflate(LayoutInflater.from(context), this)

    init {
        //点击事件
        viewBinding.userHeadIv.debounceClick {
            Analytics.track("BOTTLE_USERINFO")
            // The bean is read when the click happens, so the latest set call decides which
            // profile opens.
            UserInfoActivity.start(it.context, detail?.memberId)
        }
    }

    fun set(driftBottleDetailBean: DriftBottleDetailBean){
        detail = driftBottleDetailBean

        //性别年龄
        val genderAge = SpannableBuilder()
        viewBinding.userOther.context.run {
            // The span text holds the raw gender value, with a BitmapSpan from gender and age
            // attached to it.
            genderAge.appendSpan("gender[${driftBottleDetailBean.gender}]", BitmapSpan(this, ConversationSpanFactory.getGenderBitmap(driftBottleDetailBean.gender, driftBottleDetailBean.age)))
        }
        //正文内容
        viewBinding.contentText.text = driftBottleDetailBean.content.toString()
        //头像
        viewBinding.userHeadIv.loadImage(driftBottleDetailBean.profilePicture, options = ViewUtils.avatarOptions())
        viewBinding.userName.text = driftBottleDetailBean.nickName
        // The badge is built fresh on each set call, so it replaces the previous one.
        viewBinding.userOther.text = genderAge
    }
}
