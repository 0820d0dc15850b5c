package zyx.unico.sdk.sdk.rong

import android.content.Context
import app.chat.provider.AiInsertTextMessageProvider
import app.chat.provider.AiSceneMessageProvider
import app.chat.provider.CommonTextMessageProvider
import app.chat.provider.CustomImageMessageProvider
import app.chat.provider.CustomTextMessageProvider
import app.chat.provider.CustomVideoProvider
import app.chat.provider.CustomVoiceMessageProvider
import app.chat.provider.HomeConversationProvider
import io.rong.imkit.RongIM
import zyx.unico.sdk.main.letter.template.AiAssociateRecommendMessage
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

/** The app's IM start-up: the kit, the app's message types and the providers that draw them. */
object IMInitializer {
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
        RongIM.registerConversationTemplate(HomeConversationProvider())
    }
}
