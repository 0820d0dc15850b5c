package zyx.unico.sdk.sdk.rong

import android.content.Context
import app.chat.provider.AiInsertTextMessageProvider
import app.chat.provider.AiSceneMessageProvider
import app.chat.provider.ChargeTipsProvider
import app.chat.provider.CpTagProvider
import app.chat.provider.DynamicTipsProvider
import app.chat.provider.LeftTipsMessageProvider
import app.chat.provider.SuperFateMessageProvider
import app.chat.provider.CommonTextMessageProvider
import app.chat.provider.CustomImageMessageProvider
import app.chat.provider.CustomTextMessageProvider
import app.chat.provider.CustomVideoProvider
import app.chat.provider.CustomVoiceMessageProvider
import app.chat.provider.CouponsTipsMessageProvider
import app.chat.provider.TpRoomInviteMessageProvider
import app.chat.provider.UserInfoCardProvider
import app.chat.provider.VvCallMessageProvider
import app.chat.provider.GroupRedEnvelopeProvider
import app.chat.provider.NormalNotificationProvider
import app.chat.provider.PrivateGiftProvider
import app.chat.provider.Remind1v1CardProvider
import app.chat.provider.RemindGiftProvider
import app.chat.provider.SHTipMessageProvider
import app.chat.provider.HomeConversationProvider
import android.net.Uri
import app.api.AccountManager
import app.api.ApiCallback
import app.user.TokenManager
import com.google.gson.Gson
import common.id.TrackerSettings
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.UserInfo
import zyx.unico.sdk.main.letter.template.AiAssociateRecommendMessage
import zyx.unico.sdk.main.letter.template.AiAssociateRecommendMessageProvider
import zyx.unico.sdk.main.letter.template.AiInsertTextMessage
import zyx.unico.sdk.main.letter.template.AiSceneMessage
import zyx.unico.sdk.main.letter.template.ChargeTipsMessage
import zyx.unico.sdk.main.letter.template.CommonTextMessage
import zyx.unico.sdk.main.letter.template.CouponsTipsMessage
import zyx.unico.sdk.main.letter.template.CpTagMessage
import zyx.unico.sdk.main.letter.template.CustomImageMessage
import zyx.unico.sdk.main.letter.template.CustomVideoMessage
import zyx.unico.sdk.main.letter.template.DynamicTipsMessage
import zyx.unico.sdk.main.letter.template.FateBellMessage
import zyx.unico.sdk.main.letter.template.FateBellMessageProvider
import zyx.unico.sdk.main.letter.template.GroupRedEnvelopeMessage
import zyx.unico.sdk.main.letter.template.LeftTipsMessage
import zyx.unico.sdk.main.letter.template.NormalNotificationMessage
import zyx.unico.sdk.main.letter.template.PrivateGiftMessage
import zyx.unico.sdk.main.letter.template.Remind1v1Message
import zyx.unico.sdk.main.letter.template.RemindGiftMessage
import zyx.unico.sdk.main.letter.template.SHTipMessage
import zyx.unico.sdk.main.letter.template.SuperFateMessage
import zyx.unico.sdk.main.letter.template.TpRoomInviteMessage
import zyx.unico.sdk.main.letter.template.UserInfoCardMessage
import zyx.unico.sdk.main.letter.template.VvCallMessage

/**
 * The app's IM start-up: the kit, the app's message types and the providers that draw them, the
 * members' info from the server; [connect] after a login, a disconnect when the token is cleared.
 */
object IMInitializer {
    private val disconnect: () -> Unit = { RongIM.getInstance().disconnect() }

    /** Connects the IM to the server of the app's environment with the member's session token. */
    fun connect() {
        RongIMClient.setServerInfo(TrackerSettings.baseUrl(), null)
        RongIM.connect(TokenManager.getToken(), null)
    }

    fun init(context: Context) {
        RongIM.init(context)
        listOf(
            AiAssociateRecommendMessage::class.java, AiInsertTextMessage::class.java, AiSceneMessage::class.java,
            ChargeTipsMessage::class.java, CommonTextMessage::class.java, CouponsTipsMessage::class.java,
            CpTagMessage::class.java, CustomImageMessage::class.java, CustomVideoMessage::class.java,
            DynamicTipsMessage::class.java, FateBellMessage::class.java, GroupRedEnvelopeMessage::class.java,
            LeftTipsMessage::class.java, NormalNotificationMessage::class.java, PrivateGiftMessage::class.java,
            Remind1v1Message::class.java, RemindGiftMessage::class.java, SHTipMessage::class.java,
            SuperFateMessage::class.java, TpRoomInviteMessage::class.java, UserInfoCardMessage::class.java,
            VvCallMessage::class.java,
        ).forEach { RongIM.registerMessageType(it) }
        // one line per provider (replacing the kit's own text and voice rows)
        RongIM.registerMessageTemplate(CustomTextMessageProvider())
        RongIM.registerMessageTemplate(CustomVoiceMessageProvider())
        RongIM.registerMessageTemplate(CommonTextMessageProvider())
        RongIM.registerMessageTemplate(AiInsertTextMessageProvider())
        RongIM.registerMessageTemplate(AiSceneMessageProvider())
        RongIM.registerMessageTemplate(CustomImageMessageProvider())
        RongIM.registerMessageTemplate(CustomVideoProvider())
        RongIM.registerMessageTemplate(CouponsTipsMessageProvider())
        RongIM.registerMessageTemplate(VvCallMessageProvider())
        RongIM.registerMessageTemplate(TpRoomInviteMessageProvider())
        RongIM.registerMessageTemplate(UserInfoCardProvider())
        RongIM.registerMessageTemplate(AiAssociateRecommendMessageProvider())
        RongIM.registerMessageTemplate(FateBellMessageProvider())
        RongIM.registerMessageTemplate(ChargeTipsProvider())
        RongIM.registerMessageTemplate(CpTagProvider())
        RongIM.registerMessageTemplate(DynamicTipsProvider())
        RongIM.registerMessageTemplate(LeftTipsMessageProvider())
        RongIM.registerMessageTemplate(SuperFateMessageProvider())
        RongIM.registerMessageTemplate(GroupRedEnvelopeProvider())
        RongIM.registerMessageTemplate(NormalNotificationProvider())
        RongIM.registerMessageTemplate(PrivateGiftProvider())
        RongIM.registerMessageTemplate(Remind1v1CardProvider())
        RongIM.registerMessageTemplate(RemindGiftProvider())
        RongIM.registerMessageTemplate(SHTipMessageProvider())
        RongIM.registerConversationTemplate(HomeConversationProvider())
        RongIM.setUserInfoProvider({ userId ->
            userId.toIntOrNull()?.let { id -> AccountManager.getInstance().getUserInfo(id, object : ApiCallback<zyx.unico.sdk.bean.UserInfo>() {
                override fun onSuccess(data: zyx.unico.sdk.bean.UserInfo) = RongIM.getInstance().refreshUserInfoCache(
                    UserInfo(userId, data.nickName, Uri.parse(data.profilePicture)).apply { extra = Gson().toJson(data) })

                override fun onFailure(t: Throwable) {}
            }) }
            null
        }, true)
        TokenManager.addClearedListener(disconnect)
    }
}
