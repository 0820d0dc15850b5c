/*
 * Shows one drift bottle entry that may carry a picture: the author's avatar, nickname, a gender
 * and age badge, the text and, when present, an image with a mask over it. The view inflates its
 * own binding into itself, and set fills every part from one DriftBottleDetailBean. The avatar
 * click handler, registered in init, reads the bean that set last stored, so set must run before
 * that click can open a real profile.
 */
package zyx.unico.sdk.main.driftbottle.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.config.Analytics
import app.span.ConversationSpanFactory
import pa.databinding.DriftBottlePicPreviewBinding
import pa.span.BitmapSpan
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.DriftBottleDetailBean
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

class DriftBottlePicPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ConstraintLayout(context,attrs) {
    val viewBinding = DriftBottlePicPreviewBinding.inflate(LayoutInflater.from(context), this)
    private var detail:DriftBottleDetailBean? = null

    init {
        //点击事件
        viewBinding.userHeadIv.debounceClick {
            Analytics.track("BOTTLE_USERINFO")
            // The member id is read when the click happens, so the profile follows the latest set
            // call; before any set the id passed is null.
            UserInfoActivity.start(it.context, detail?.memberId)
        }
    }

    fun set(driftBottleDetailBean: DriftBottleDetailBean){
        detail = driftBottleDetailBean

        //性别年龄
        val genderAge = SpannableBuilder()
        viewBinding.userOther.context.run {
            // The span text holds the raw gender value, and a BitmapSpan built from both gender
            // and age is attached to it.
            genderAge.appendSpan("gender[${driftBottleDetailBean.gender}]", BitmapSpan(this , ConversationSpanFactory.getGenderBitmap(driftBottleDetailBean.gender, driftBottleDetailBean.age)))
        }
        //正文内容
        viewBinding.contentText.text = driftBottleDetailBean.content.toString()
        //头像
        viewBinding.userHeadIv.loadImage(driftBottleDetailBean.profilePicture, options = ViewUtils.avatarOptions())

        viewBinding.userName.text = driftBottleDetailBean.nickName

        //性别年龄
        viewBinding.userOther.text = genderAge
        //图片遮罩
        viewBinding.picMask.isVisible = driftBottleDetailBean.contentUrl.isNullOrEmpty().not()
        //图片
        viewBinding.picUrl.isVisible = driftBottleDetailBean.contentUrl.isNullOrEmpty().not()
        // A null or empty URL skips loading, and the hidden picture view keeps whatever image it
        // held before.
        if (driftBottleDetailBean.contentUrl.isNullOrEmpty().not()){
            viewBinding.picUrl.loadImage(driftBottleDetailBean.contentUrl)
        }
    }
}
