/*
 * Reads display values out of chat message contents: a summary label, whether to remind, nickname
 * color, push data, head frame URLs, chat source, jallaLixType and the couple nickname style. Each
 * method switches on the concrete message class. The built-in TextMessage and HQVoiceMessage carry
 * these values as keys in their extra JSON string, while the custom message classes expose them as
 * fields. The field getters catch any throw and return a default ("", 0, "#FFFFFF" or an empty
 * list). No state is kept between calls, so the methods can be called in any order.
 */
package app.chat.provider

import android.util.TypedValue
import android.view.View
import io.rong.imkit.model.GroupUserInfo
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.HQVoiceMessage
import io.rong.message.TextMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import zyx.unico.sdk.bean.QuickGroupUserInfoResp
import zyx.unico.sdk.main.letter.template.CommonTextMessage
import zyx.unico.sdk.main.letter.template.CustomImageMessage
import zyx.unico.sdk.main.letter.template.CustomVideoMessage
import zyx.unico.sdk.main.letter.template.GroupRedEnvelopeMessage
import zyx.unico.sdk.main.letter.template.NormalNotificationMessage
import zyx.unico.sdk.main.letter.template.PrivateGiftMessage
import zyx.unico.sdk.main.letter.template.VvCallMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.widgets.CoupleNicknameView

/**
 * RongIM MessageContent 工具对象。
 *
 * 从消息内容字段，或 TextMessage / HQVoiceMessage 的 extra JSON 字符串中读取附加字段
 * （nickNameColor / pushData / headframeUrl / chatSource / jallaLixType / headframeUrlList / nickSpan 系列）。
 */
object MessageContentUtils {
    /** 生成消息摘要文本。*/
    fun getSummary(messageContent: MessageContent?): String {
        // A null content gives an empty summary rather than a label.
        if (messageContent == null) return ""

        // Matching is by concrete class in this order. A gift with giftName Rose and
        // totalGiftAmount 3 yields [礼物]Rose*3, a TextMessage with null content yields an empty
        // string, and any unlisted type yields an empty string.
        return when (messageContent) {
            is GroupRedEnvelopeMessage -> "[红包]"
            is PrivateGiftMessage -> "[礼物]${messageContent.giftName}*${messageContent.totalGiftAmount}"
            is CustomImageMessage -> "[图片]"
            is CustomVideoMessage -> "[视频]"
            is TextMessage -> messageContent.content ?: ""
            is HQVoiceMessage -> "[语音]"
            is VvCallMessage -> {
                // callType 1 picks the voice-call label; every other value, including 0, picks the
                // video-call label.
                if (messageContent.callType == 1) "[语音通话]" else "[视频通话]"
            }

            is NormalNotificationMessage -> messageContent.content
            else -> ""
        }
    }

    /** 礼物消息的 showRemind 不为 1，或通知消息时返回 true。*/
    fun needsRemind(message: Message): Boolean {
        val messageContent = message.content
        // Gift messages remind unless showRemind is exactly 1, so a value of 0 or 2 both return
        // true.
        if (messageContent is PrivateGiftMessage) {
            return messageContent.showRemind != 1
        }

        // Notification messages always remind; all other content types, including a null content,
        // never do.
        return if (messageContent is NormalNotificationMessage) {
            true
        }else {
            false
        }
    }

    // ===== nickNameColor =====
    fun getNickNameColor(mc: MessageContent?): String {
        // Extra-based types fall back to #FFFFFF when the key is absent or empty. Field-based
        // types fall back when the field is null, except CustomImageMessage, whose value is
        // returned as it is.
        return try {
            when (mc) {
                is TextMessage -> JSONObject(mc.extra).optString("nickNameColor")
                    .ifEmpty { "#FFFFFF" }

                is HQVoiceMessage -> JSONObject(mc.extra).optString("nickNameColor")
                    .ifEmpty { "#FFFFFF" }

                is CommonTextMessage -> mc.nickNameColor ?: "#FFFFFF"
                is CustomImageMessage -> mc.nickNameColor
                is GroupRedEnvelopeMessage -> mc.nickNameColor ?: "#FFFFFF"
                is PrivateGiftMessage -> mc.nickNameColor ?: "#FFFFFF"
                else -> "#FFFFFF"
            }
        } catch (e: Throwable) {
            // Any throw, such as extra not being valid JSON, is logged and mapped to the white
            // default.
            e.printStackTrace(); "#FFFFFF"
        }
    }

    fun getPushData(mc: MessageContent?): String {
        return try {
            // Only the five listed types carry pushData; every other type, and a null content,
            // gives an empty string.
            when (mc) {
                is TextMessage -> JSONObject(mc.extra).optString("pushData") ?: ""
                is HQVoiceMessage -> JSONObject(mc.extra).optString("pushData") ?: ""
                is CommonTextMessage -> mc.pushData ?: ""
                is CustomImageMessage -> mc.pushData ?: ""
                is CustomVideoMessage -> mc.pushData ?: ""
                else -> ""
            }
        } catch (e: Throwable) {
            e.printStackTrace(); ""
        }
    }

    fun getHeadframeUrl(mc: MessageContent?): String {
        return try {
            // TextMessage and HQVoiceMessage read headframeUrl from extra, where optString gives
            // an empty string for a missing key. CustomImageMessage and CustomVideoMessage return
            // their field with no null fallback.
            when (mc) {
                is TextMessage -> JSONObject(mc.extra).optString("headframeUrl") ?: ""
                is HQVoiceMessage -> JSONObject(mc.extra).optString("headframeUrl") ?: ""
                is CommonTextMessage -> mc.headframeUrl ?: ""
                is CustomImageMessage -> mc.headframeUrl
                is CustomVideoMessage -> mc.headframeUrl
                is GroupRedEnvelopeMessage -> mc.headframeUrl ?: ""
                is PrivateGiftMessage -> mc.headframeUrl ?: ""
                is VvCallMessage -> mc.headframeUrl ?: ""
                else -> ""
            }
        } catch (e: Throwable) {
            // A throw while reading, for example extra not parsing as JSON, is logged and yields
            // an empty string.
            e.printStackTrace(); ""
        }
    }

    fun getHeadframeUrlList(mc: MessageContent?): List<String> {
        return try {
            // Extra-based types go through parseStringList, and optJSONArray gives null for a
            // missing or non-array key, so both cases end as an empty list. Field-based types
            // replace a null list with an empty one.
            when (mc) {
                is TextMessage -> parseStringList(
                    JSONObject(mc.extra).optJSONArray(
                        "headframeUrlList"
                    )
                )

                is HQVoiceMessage -> parseStringList(
                    JSONObject(mc.extra).optJSONArray(
                        "headframeUrlList"
                    )
                )

                is CommonTextMessage -> mc.headframeUrlList ?: emptyList()
                is CustomImageMessage -> mc.headframeUrlList ?: emptyList()
                is CustomVideoMessage -> mc.headframeUrlList ?: emptyList()
                is GroupRedEnvelopeMessage -> mc.headframeUrlList ?: emptyList()
                is PrivateGiftMessage -> mc.headframeUrlList ?: emptyList()
                is VvCallMessage -> mc.headframeUrlList ?: emptyList()
                else -> emptyList()
            }
        } catch (e: Throwable) {
            // A throw while parsing extra is logged and yields an empty list.
            e.printStackTrace(); emptyList<String>()
        }
    }

    fun getChatSource(mc: MessageContent?): Int {
        return try {
            // Numeric keys use optInt with a default of 0, so a missing chatSource gives 0. Only
            // four types carry the value; all others give 0.
            when (mc) {
                is TextMessage -> JSONObject(mc.extra).optInt("chatSource", 0)
                is HQVoiceMessage -> JSONObject(mc.extra).optInt("chatSource", 0)
                is CustomImageMessage -> mc.chatSource ?: 0
                is CustomVideoMessage -> mc.chatSource ?: 0
                else -> 0
            }
        } catch (e: Throwable) {
            // A parse failure is logged and also maps to 0, so callers cannot tell it apart from a
            // missing key.
            e.printStackTrace(); 0
        }
    }

    fun getJallaLixType(mc: MessageContent?): Int {
        return try {
            // Same pattern as getChatSource: extra keys for the two built-in types, fields for the
            // two custom media types, and 0 otherwise.
            when (mc) {
                is TextMessage -> JSONObject(mc.extra).optInt("jallaLixType", 0)
                is HQVoiceMessage -> JSONObject(mc.extra).optInt("jallaLixType", 0)
                is CustomImageMessage -> mc.jallaLixType ?: 0
                is CustomVideoMessage -> mc.jallaLixType ?: 0
                else -> 0
            }
        } catch (e: Throwable) {
            e.printStackTrace(); 0
        }
    }

    // ===== headframeUrlList 解析 =====
    fun parseStringList(jsonArray: JSONArray?): List<String> {
        // A fresh mutable list is returned even for null input, so callers get an empty list
        // rather than null.
        val list = mutableListOf<String>()
        if (jsonArray == null) return list

        val length = jsonArray.length()
        for (i in 0 until length) {
            // Each element is turned into text with toString, so ["a", 5] becomes ["a", "5"].
            list.add(jsonArray[i].toString())
        }

        return list
    }

    // ===== 情侣昵称样式绑定 =====
    fun bindNickSpan(view: CoupleNicknameView?, content: MessageContent?) {
        // Without a view there is nothing to bind, and the content is not read.
        if (view == null) return
        // Shared by every branch below: it decides visibility and converts the style values before
        // handing them to the view.
        fun applyNickSpan(
            nickSpanBgUrl: String?,
            nickSpanText: String?,
            nickSpanSize: Float?,
            nickSpanTextColor: String?,
            nickSpanStrokeSize: Float?,
            nickSpanStrokeColor: String?
        ) {
            // All six values are required; a single missing or empty one hides the view instead of
            // drawing a partial style.
            if (
                nickSpanBgUrl.isNullOrEmpty()
                || nickSpanText.isNullOrEmpty()
                || nickSpanSize == null
                || nickSpanTextColor.isNullOrEmpty()
                || nickSpanStrokeSize == null
                || nickSpanStrokeColor.isNullOrEmpty()
            ) {
                view.visibility = View.GONE
                return
            }
            view.visibility = View.VISIBLE
            // Sizes arrive in dp, are converted to pixels with the screen density and then
            // truncated. For example, a size of 12 at density 2.75 becomes 33, and a stroke of 1.5
            // at density 2.0 becomes 3. isMyMessage is always passed as true.
            view.setNickSpan(
                bg = nickSpanBgUrl,
                nickName = nickSpanText,
                nickSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    nickSpanSize,
                    view.resources.displayMetrics
                ).toInt(),
                nickColor = Util.parseColor(nickSpanTextColor),
                strokeSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    nickSpanStrokeSize,
                    view.resources.displayMetrics
                ).toInt(),
                strokeColor = Util.parseColor(nickSpanStrokeColor),
                isMyMessage = true
            )
        }
        when (content) {
            is TextMessage -> {
                try {
                    val extraObj = JSONObject(content.extra)
                    // The nickSpanText key gates the style; without it the view is hidden even if
                    // other nickSpan keys are present.
                    if(extraObj.has("nickSpanText")){
                        val nickSpanBgUrl = extraObj.optString("nickSpanBgUrl")
                        val nickSpanText = extraObj.optString("nickSpanText")
                        // optDouble returns NaN for a missing or non-numeric value, and mapping
                        // NaN to null lets applyNickSpan treat it as absent.
                        val nickSpanSize = extraObj.optDouble("nickSpanSize").takeUnless { it.isNaN() }?.toFloat()
                        val nickSpanTextColor = extraObj.optString("nickSpanTextColor")
                        val nickSpanStrokeSize = extraObj.optDouble("nickSpanStrokeSize").takeUnless { it.isNaN() }?.toFloat()
                        val nickSpanStrokeColor = extraObj.optString("nickSpanStrokeColor")

                        applyNickSpan(
                            nickSpanBgUrl,
                            nickSpanText,
                            nickSpanSize,
                            nickSpanTextColor,
                            nickSpanStrokeSize,
                            nickSpanStrokeColor
                        )
                        // Returning here keeps the hide at the end of the method from undoing the
                        // bind.
                        return
                    }else{
                        view.visibility = View.GONE
                        return
                    }

                } catch (e: Throwable) {
                    // When extra cannot be parsed, the view is hidden, so visibility is set on
                    // every path through this branch.
                    e.printStackTrace(); view.visibility = View.GONE; return
                }
            }


            is HQVoiceMessage -> {
                try {
                    val extraObj = JSONObject(content.extra)
                    // Same extra-based handling as for TextMessage, including the nickSpanText
                    // gate and the NaN-to-null size mapping.
                    if(extraObj.has("nickSpanText")){
                        val nickSpanBgUrl = extraObj.optString("nickSpanBgUrl")
                        val nickSpanText = extraObj.optString("nickSpanText")
                        val nickSpanSize = extraObj.optDouble("nickSpanSize").takeUnless { it.isNaN() }?.toFloat()
                        val nickSpanTextColor = extraObj.optString("nickSpanTextColor")
                        val nickSpanStrokeSize = extraObj.optDouble("nickSpanStrokeSize").takeUnless { it.isNaN() }?.toFloat()
                        val nickSpanStrokeColor = extraObj.optString("nickSpanStrokeColor")

                        applyNickSpan(
                            nickSpanBgUrl,
                            nickSpanText,
                            nickSpanSize,
                            nickSpanTextColor,
                            nickSpanStrokeSize,
                            nickSpanStrokeColor
                        )
                        return
                    }else{
                        view.visibility = View.GONE
                        return
                    }
                } catch (e: Throwable) {
                    e.printStackTrace(); view.visibility = View.GONE; return
                }
            }

            is CommonTextMessage -> {
                // Field-based types pass their values straight through, and applyNickSpan does the
                // completeness check.
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }

            is CustomImageMessage -> {
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }

            is CustomVideoMessage -> {
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }

            is GroupRedEnvelopeMessage -> {
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }

            is PrivateGiftMessage -> {
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }

            is VvCallMessage -> {
                applyNickSpan(
                    nickSpanBgUrl = content.nickSpanBgUrl,
                    nickSpanText = content.nickSpanText,
                    nickSpanSize= content.nickSpanSize,
                    nickSpanTextColor= content.nickSpanTextColor,
                    nickSpanStrokeSize= content.nickSpanStrokeSize,
                    nickSpanStrokeColor = content.nickSpanStrokeColor
                )
                return
            }


            else -> {}
        }

        // Reached only for a null content or a type with no branch above, since every branch
        // returns. Such messages never show the couple nickname style.
        view.visibility = View.GONE
    }

    /**
     * 解析组群用户json数据
     */
    fun parseQuickGroupUserInfo(data: GroupUserInfo): Pair<GroupUserInfo, QuickGroupUserInfoResp.QuickGroupUserInfo?> {
        // The nickname field is expected to hold a JSON object; an empty nickname gives no parsed
        // info.
        return if (data.nickname.isNotEmpty()) {
            try {
                val obj = JSONObject(data.nickname)

                // The input is always returned as the first element. userId becomes 0 when null or
                // not numeric, and avatar is always empty. familyRole is read as text and then
                // converted, so 2 or "2" gives 2, while a missing key gives 0.
                Pair(data, QuickGroupUserInfoResp.QuickGroupUserInfo(
                    userId = data.userId?.toIntOrNull() ?: 0,
                    nickName = obj.optString("nickName"),
                    avatar = "",
                    familyRole = obj.optString("familyRole").toIntOrNull() ?: 0,
                    headframeUrl = obj.optString("headframeUrl"),
                ))
            } catch (e: JSONException) {
                // Only a JSONException is caught here, for example for a plain nickname such as
                // Tom that is not JSON. It yields a null second element.
                Pair(data, null)
            }
        } else {
            Pair(data, null)
        }
    }
}
