package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jiandanlangman.requester.Requester
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.basic.api.ApiRespListenerAdapter
import zyx.unico.sdk.bean.AppVersionBean
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.bean.AwardGoldBean
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicDetailBean
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.bean.DynamicPraise
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.UserStreamVerifyInfo
import zyx.unico.sdk.bean.GirlPriceInfo
import zyx.unico.sdk.bean.GiftListBean
import zyx.unico.sdk.bean.HyGiftBean
import zyx.unico.sdk.bean.*
import zyx.unico.sdk.bean.TaskBean
import zyx.unico.sdk.bean.hd.GqRankListInfo
import zyx.unico.sdk.bean.TpRoomInfo
import zyx.unico.sdk.bean.VirtualCheckSceneBean
import java.lang.reflect.Type
import lib.user.UserInfoManager
import zyx.unico.sdk.bean.audio.user.CpRelationBean
import zyx.unico.sdk.bean.audio.user.MemberCpCardBean
import zyx.unico.sdk.bean.SignRewardInfo

/**
 * The app's API: every server call goes through here. Calls made through an instance bound to a
 * lifecycle owner are cancelled when it is destroyed.
 */
class AccountManager private constructor(private val lifecycle: Lifecycle?) {

    companion object {
        fun getInstance(owner: Any? = null) = AccountManager((owner as? LifecycleOwner)?.lifecycle)

        /** A raw request to [path], started with [tag]; its caller reads the whole answer itself. */
        fun post(path: String, tag: Any) = RawRequest(Requester.post(path, tag), tag)
        /** The logged-in member's id, 0 when nobody is logged in. */
        fun currentAccount(): Int = UserInfoManager.getUserInfo()?.id ?: 0
    }

    /**
     * Sends an SMS code to [phone]; [type] 2 for a login, 4 to bind or change the bound phone. The
     * answer has no data, so a callback of any type takes it.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendSmsCode(phone: String, areaCode: String, type: Int, callback: ApiCallback<out Any?>) =
        request("account/sendSmsCode", Any::class.java, callback as ApiCallback<Any?>, "phone" to phone, "areaCode" to areaCode, "type" to type)

    /** Ends the member's sessions on the server. */
    fun logout(callback: ApiCallback<Any>) = request("account/logout", Any::class.java, callback)

    /** Stops push messages to this device for the member of the current token. */
    fun unbindPush(callback: ApiCallback<Any>) = request("push/unbind", Any::class.java, callback)

    /**
     * Binds [phone] with its SMS [code]: with no phone bound it becomes the member's phone; with
     * the bound phone itself it confirms it, which allows a change; after that another number
     * replaces it.
     */
    fun bindPhone(phone: String, code: String, callback: ApiCallback<Any?>) =
        request("account/bindPhone", Any::class.java, callback, "phone" to phone, "code" to code)

    /** Looks up the member whose invite [code] this is, before binding it. */
    fun bindInvite(code: String, callback: ApiCallback<UserInfo>) =
        request("invite/inviterInfo", UserInfo::class.java, callback, "code" to code)

    /** Binds the member to the inviter (or guild) of [code]. */
    fun bindGuild(code: String, callback: ApiCallback<Any?>) = request("invite/bind", Any::class.java, callback, "code" to code)

    fun getRealNameInfo(callback: ApiCallback<UserStreamVerifyInfo>) =
        request("account/realNameInfo", UserStreamVerifyInfo::class.java, callback)

    /** Submits the member's real name and ID-card number; each try uses one of the attempts left. */
    fun submitRealName(name: String, idCard: String, extra: String, callback: ApiCallback<UserStreamVerifyInfo>) =
        request("account/realNameAuth", UserStreamVerifyInfo::class.java, callback, "name" to name, "idCard" to idCard, "extra" to extra)

    /** One page (from 1) of the members the logged-in member blocked. */
    fun getBlacklist(page: Int, size: Int, callback: ApiCallback<BlackListBean>) =
        request("blacklist/list", BlackListBean::class.java, callback, "page" to page, "size" to size)

    /** Unblocks [memberId] for the member whose public number is [roomNo] (the logged-in one). */
    fun removeFromBlacklist(roomNo: String, memberId: String, callback: ApiCallback<Any?>) =
        request("blacklist/remove", Any::class.java, callback, "roomNo" to roomNo, "memberId" to memberId)

    /** Teen mode: [mode] 1 sets [password] and turns it on, 2 turns it off with the password. */
    fun setTeensPassword(mode: Int, password: String, callback: ApiCallback<Any?>) =
        request("teens/password", Any::class.java, callback, "mode" to mode, "password" to password)

    fun getLatestVersion(callback: ApiCallback<AppVersionBean>) =
        request("app/latestVersion", AppVersionBean::class.java, callback)

    /** The member's backpack gifts, for the gift panel of scene [refer]. */
    fun getBackpackGifts(refer: Int, callback: ApiCallback<List<GiftListBean>>) =
        request("gift/backpack", TypeToken.getParameterized(List::class.java, GiftListBean::class.java).type, callback, "refer" to refer)

    /** Sends [count] of the backpack gift [giftId] to member [targetId]; answers the count left. */
    fun sendBackpackGift(targetId: Int, giftId: Int, count: Int, refer: Int, source: Int, callback: ApiCallback<Int>) =
        request("gift/sendBackpackGift", Int::class.javaObjectType, callback,
            "targetId" to targetId, "giftId" to giftId, "count" to count, "refer" to refer, "source" to source)

    /** The member's time-limited gift offer, or none. */
    fun requestHyGift(callback: ApiCallback<HyGiftBean?>) = request("gift/hyGift", HyGiftBean::class.java, callback)

    /** The gift pack on offer now (its id, name and price), or none. */
    fun currentGiftPack(callback: ApiCallback<JsonObject?>) = request("giftPack/current", JsonObject::class.java, callback)

    /** Completes a new account's profile (birthday in ms). Code 4023: the nickname is taken; the message is a free one like it. */
    fun register(gender: Int, avatar: String, nickname: String, birthday: Long, callback: ApiCallback<AwardGoldBean>) =
        request("account/register", AwardGoldBean::class.java, callback,
            "gender" to gender, "avatar" to avatar, "nickname" to nickname, "birthday" to birthday)

    fun taskList(callback: ApiCallback<List<TaskBean>>) =
        request("task/list", TypeToken.getParameterized(List::class.java, TaskBean::class.java).type, callback)
    fun getUserInfo(memberId: Int, callback: ApiCallback<UserInfo>) =
        request("member/info", UserInfo::class.java, callback, "memberId" to memberId)

    /** Follows [memberId] (or stops following, with [follow] false). */
    fun follow(memberId: Int, follow: Boolean, callback: ApiCallback<Any?>) =
        request(if (follow) "member/follow" else "member/unfollow", Any::class.java, callback, "memberId" to memberId)

    /** Enters the voice room [roomId], or the one numbered [roomNo]. */
    fun enterRoom(roomNo: Int?, roomId: Int?, callback: ApiCallback<TpRoomInfo>) =
        request("room/enter", TpRoomInfo::class.java, callback, "roomNo" to roomNo, "roomId" to roomId)

    fun leaveRoom(roomId: Int, callback: ApiCallback<Any?>) = request("room/leave", Any::class.java, callback, "roomId" to roomId)

    /** Invites [userId] into the voice room [roomId]. */
    fun inviteToRoom(userId: Int, roomId: Int, callback: ApiCallback<Any?>) =
        request("room/invite", Any::class.java, callback, "memberId" to userId, "roomId" to roomId)

    /** The host's [action] on a member of the room (mute, kick, block, addManager, removeManager, inviteMic); answers the room. */
    fun manageRoomMember(roomId: Int, memberId: Int, action: String, callback: ApiCallback<TpRoomInfo>) =
        request("room/manage", TpRoomInfo::class.java, callback, "roomId" to roomId, "memberId" to memberId, "action" to action)

    /** The room's public chat messages after the one numbered [afterId], oldest first. */
    fun getRoomMessages(roomId: Int, afterId: Long, callback: ApiCallback<List<JsonObject>>) =
        request("room/messages", TypeToken.getParameterized(List::class.java, JsonObject::class.java).type, callback,
            "roomId" to roomId, "afterId" to afterId)

    fun sendRoomMessage(roomId: Int, content: String, callback: ApiCallback<Any?>) =
        request("room/send", Any::class.java, callback, "roomId" to roomId, "content" to content)

    /** Wears a noble-backpack item; the member wears one item at a time. */
    fun useEquipment(equipmentId: Int, callback: ApiCallback<Any>) =
        request("noble/useEquipment", Any::class.java, callback, "equipmentId" to equipmentId)

    fun cancelEquipment(equipmentId: Int, callback: ApiCallback<Any>) =
        request("noble/cancelEquipment", Any::class.java, callback, "equipmentId" to equipmentId)

    fun getNobleDetails(callback: ApiCallback<NobleDetailsBean>) =
        request("noble/details", NobleDetailsBean::class.java, callback)

    fun getNoblePrivilege(nobleNumber: Int, callback: ApiCallback<NoblePrivilegeBean>) =
        request("noble/privilege", NoblePrivilegeBean::class.java, callback, "nobleNumber" to nobleNumber)

    /** The kinds of items the noble backpack holds, one tab each. */
    fun getNobleBags(callback: ApiCallback<List<NobleBagBean>>) =
        request("noble/bags", TypeToken.getParameterized(List::class.java, NobleBagBean::class.java).type, callback)

    /** A page of the backpack's items of one kind; expired 0 lists the items still valid. */
    fun getNobleBagDetails(page: Int, size: Int, equipmentType: Int, expired: Int, callback: ApiCallback<NobleBagDetailsBean>) =
        request("noble/bagDetails", NobleBagDetailsBean::class.java, callback,
            "page" to page, "size" to size, "equipmentType" to equipmentType, "expired" to expired)

    /** The rankings on offer and their tabs' look. */
    fun getRankConfig(callback: ApiCallback<RankConfigInfo>) =
        request("rank/config", RankConfigInfo::class.java, callback)

    fun requestRank(rankId: Int, callback: ApiCallback<GqRankListInfo>) =
        request("rank/list", GqRankListInfo::class.java, callback, "rankId" to rankId)

    fun getBasicPriceInfo(callback: ApiCallback<GirlPriceInfo>) =
        request("price/basicInfo", GirlPriceInfo::class.java, callback)

    fun getVideoPriceInfo(callback: ApiCallback<GirlPriceInfo>) =
        request("price/videoInfo", GirlPriceInfo::class.java, callback)

    fun getChatPriceInfo(callback: ApiCallback<GirlPriceInfo>) =
        request("price/chatInfo", GirlPriceInfo::class.java, callback)

    fun updateBasicVideoPrice(price: Int, callback: ApiCallback<Any>) =
        request("price/updateBasicVideo", Any::class.java, callback, "price" to price)

    fun updateVideoPrice(price: Int, callback: ApiCallback<Any>) =
        request("price/updateVideo", Any::class.java, callback, "price" to price)

    fun updateChatPrice(price: Int, callback: ApiCallback<Any>) =
        request("price/updateChat", Any::class.java, callback, "price" to price)

    /** The shop's goods of one kind of item. */
    fun getShopGoods(equipmentType: Int, callback: ApiCallback<List<ShopGoodsBean>>) =
        request("shop/goods", TypeToken.getParameterized(List::class.java, ShopGoodsBean::class.java).type, callback, "equipmentType" to equipmentType)

    /** Texts to read aloud when recording a voice signature. */
    fun fetchTemplates(callback: ApiCallback<List<String>>) =
        request("voice/templates", TypeToken.getParameterized(List::class.java, String::class.java).type, callback)

    /** Sets the member's voice signature: the uploaded file's [url] and its length in seconds. */
    fun uploadVoice(url: String, duration: Int, callback: ApiCallback<Any>) =
        request("voice/upload", Any::class.java, callback, "url" to url, "duration" to duration)
    /** The member's chat-up greetings of kind [type] (1: the greetings she sends), oldest first. */
    fun requestList(type: Int, callback: ApiCallback<List<ChatupBean>>) =
        request("chatUp/list", TypeToken.getParameterized(List::class.java, ChatupBean::class.java).type, callback, "type" to type)

    /** The greeting the server chose the last time it sent the member's default chat-up. */
    fun withLogin(callback: ApiCallback<RandomChatUp>) =
        request("privateChat/randomJallaLix", RandomChatUp::class.java, callback)

    /** Adds a greeting (chatType as in [ChatupBean]); the server refuses more than the config's CHAT_UP_SET_LIMIT. */
    fun addChatup(chatType: Int, chatContent: String, voiceUrl: String, voiceDuration: Int, callback: ApiCallback<ChatupBean>) =
        request("chatUp/add", ChatupBean::class.java, callback,
            "chatType" to chatType, "chatContent" to chatContent, "voiceUrl" to voiceUrl, "voiceDuration" to voiceDuration)

    fun deleteChatup(jallaLixId: Int, callback: ApiCallback<Any?>) =
        request("chatUp/delete", Any::class.java, callback, "jallaLixId" to jallaLixId)

    /** A female member's chat-ups left today. */
    fun getTodayJallaLix(callback: ApiCallback<TodayChatUpBean>) =
        request("privateChat/todayJallaLix", TodayChatUpBean::class.java, callback)

    fun getBuyJallaLixInfo(callback: ApiCallback<BuyChatUpInfo>) =
        request("privateChat/buyJallaLixInfo", BuyChatUpInfo::class.java, callback)

    /** The coins [count] chat-ups cost (a number). */
    fun getJallaLixCost(count: Int, callback: ApiCallback<Any>) =
        request("privateChat/jallaLixCost", Any::class.java, callback, "count" to count)

    /** Buys [count] chat-ups with the member's coins; refused when she has too few. */
    fun buyJallaLix(count: Int, callback: ApiCallback<Any>) =
        request("privateChat/buyJallaLix", Any::class.java, callback, "count" to count)

    /** The pictures and videos the member may show with her chat-ups; checkStatus marks the one she chose. */
    fun getChatUpCovers(callback: ApiCallback<List<ChatUpCoverBean>>) =
        request("chatUp/covers", TypeToken.getParameterized(List::class.java, ChatUpCoverBean::class.java).type, callback)

    /** Chooses the cover at [coverUrl], or clears the choice when it is the chosen one. */
    fun setChatUpCover(coverUrl: String, callback: ApiCallback<Any?>) =
        request("chatUp/setCover", Any::class.java, callback, "coverUrl" to coverUrl)

    internal fun <T> request(path: String, dataType: Type, callback: ApiCallback<T>, vararg params: Pair<String, Any?>) {
        val adapter = ApiRespListenerAdapter<T, BaseResponseBean<T>>(lifecycle, callback)
        val request = Requester.post(path, adapter.getCancelToken())
        params.forEach { (name, value) -> request.addParam(name, value) }
        request.start(TypeToken.getParameterized(BaseResponseBean::class.java, dataType).type, adapter)
    }

    /** The scene chosen for the AI chat with member [targetId]. */
    fun checkScene(targetId: Int, callback: ApiCallback<VirtualCheckSceneBean>) =
        request("virtual/checkScene", VirtualCheckSceneBean::class.java, callback, "targetId" to targetId)

    /** Chooses scene [sceneId] for the AI chat [vId]. */
    fun confirmScene(vId: Int, sceneId: Int, callback: ApiCallback<Any?>) =
        request("virtual/confirmScene", Any::class.java, callback, "vId" to vId, "sceneId" to sceneId)

    /** Where the CP invitation [declarationRecordId] between the viewer and member [memberId] stands. */
    fun getCpRelation(memberId: Int, declarationRecordId: Int, callback: ApiCallback<CpRelationBean>) =
        request("cp/relation", CpRelationBean::class.java, callback, "memberId" to memberId, "declarationRecordId" to declarationRecordId)

    /** Ends the CP with member [memberId]; the card of the CP that ended. */
    fun unbind(memberId: Int, callback: ApiCallback<MemberCpCardBean>) =
        request("cp/unbind", MemberCpCardBean::class.java, callback, "memberId" to memberId)

    /** Reports that the private chat with member [memberId] misbehaves. */
    fun reportChat(memberId: Int, callback: ApiCallback<Any?>) =
        request("report/chatLog", Any::class.java, callback, "targetId" to memberId)

    /** Today's sign-in: whether it is done, and the days in a row. */
    fun getSignInfo(callback: ApiCallback<SignRewardInfo>) = request("sign/info", SignRewardInfo::class.java, callback)

    fun signIn(callback: ApiCallback<SignRewardInfo>) = request("sign/in", SignRewardInfo::class.java, callback)

    /** Who visited the member's profile, the latest first. */
    fun getVisitors(callback: ApiCallback<List<UserInfo>>) =
        request("visitor/list", TypeToken.getParameterized(List::class.java, UserInfo::class.java).type, callback)

    /** Whether the member has visitors not yet seen in the list. */
    fun getVisitorUnread(callback: ApiCallback<Boolean>) = request("visitor/unread", Boolean::class.javaObjectType, callback)
}

/** Logs in with an SMS code; accreditType 1 confirms a login the server asked to confirm (code 4022). */
fun AccountManager.loginBySms(phone: String, code: String, accreditType: Int, callback: ApiCallback<LoginDataBean>) =
    request("account/loginBySms", LoginDataBean::class.java, callback, "phone" to phone, "code" to code, "accreditType" to accreditType)

/** Egg-game records of the month [monthType] months back (0: this month), one page of them. */
fun AccountManager.eggHistory(monthType: Int, page: Int, callback: ApiCallback<List<EggHistoryBean>>) =
    request("egg/history", TypeToken.getParameterized(List::class.java, EggHistoryBean::class.java).type, callback, "monthType" to monthType, "page" to page)

fun AccountManager.eggRankings(callback: ApiCallback<List<EggRankBean>>) =
    request("egg/rankings", TypeToken.getParameterized(List::class.java, EggRankBean::class.java).type, callback)

/** The egg game's own data: its rule page. */
fun AccountManager.eggInfo(callback: ApiCallback<Map<String, String>>) =
    request("egg/info", TypeToken.getParameterized(Map::class.java, String::class.java, String::class.java).type, callback)

/** Tells the server the member entered ([enter]) or left a chat room. */
fun AccountManager.reportChatRoom(roomId: String, enter: Boolean, callback: ApiCallback<Any?>) =
    request(if (enter) "chatRoom/enter" else "chatRoom/exit", Any::class.java, callback, "roomId" to roomId)

fun AccountManager.matchTags(callback: ApiCallback<List<T1v1TagCloudUserInfo>>) =
    request("match/tags", TypeToken.getParameterized(List::class.java, T1v1TagCloudUserInfo::class.java).type, callback)

fun AccountManager.matchPrice(callback: ApiCallback<T1v1MalePriceInfo>) =
    request("match/price", T1v1MalePriceInfo::class.java, callback)

/** Starts quick matching for a call type (1 voice, 2 video) with the chosen tags (comma separated). */
fun AccountManager.startMatch(callType: Int, tags: String, callback: ApiCallback<Any?>) =
    request("match/start", Any::class.java, callback, "callType" to callType, "tags" to tags)

fun AccountManager.pauseMatch(callback: ApiCallback<Any?>) = request("match/pause", Any::class.java, callback)

/** The bank a card number belongs to. */
fun AccountManager.queryBankName(number: String, callback: ApiCallback<String>) =
    request("wallet/queryBankName", String::class.java, callback, "number" to number)

fun AccountManager.bindBankCard(bankNumber: String, userName: String, identNumber: String, bankName: String, callback: ApiCallback<Any?>) =
    request("wallet/bindBankCard", Any::class.java, callback, "bankNumber" to bankNumber, "userName" to userName,
        "identNumber" to identNumber, "bankName" to bankName)

fun AccountManager.bindAliPay(account: String, userName: String, callback: ApiCallback<Any?>) =
    request("wallet/bindAliPay", Any::class.java, callback, "account" to account, "userName" to userName)

fun AccountManager.chargeData(callback: ApiCallback<ChargeDataBean>) =
    request("wallet/chargeData", ChargeDataBean::class.java, callback)

/** The coin recharge products on sale. */
fun AccountManager.rechargeProducts(callback: ApiCallback<List<RechargeProductBean>>) =
    request("charge/products", TypeToken.getParameterized(List::class.java, RechargeProductBean::class.java).type, callback)

/** The VIP levels on sale. */
fun AccountManager.vipList(callback: ApiCallback<List<VipBean>>) =
    request("vipApi/vipList", TypeToken.getParameterized(List::class.java, VipBean::class.java).type, callback)

/** The logged-in member's profile. */
fun AccountManager.userInfo(callback: ApiCallback<UserInfo>) =
    request("account/userInfo", UserInfo::class.java, callback)

/** Submits the avatar and the real-person photo for the real-person check. */
fun AccountManager.updateRealPersonAuth(avatarUrl: String, realPersonUrl: String, callback: ApiCallback<Any>) =
    request("account/updateRealPersonAuth", Any::class.java, callback, "avatarUrl" to avatarUrl, "realPersonUrl" to realPersonUrl)

/** The next drift bottle scooped from the sea. */
fun AccountManager.scoopDriftBottle(callback: ApiCallback<DriftBottleDetailBean>) =
    request("driftBottle/scoop", DriftBottleDetailBean::class.java, callback)

/** The app's start data: the server's config for this app. */
fun AccountManager.startInit(callback: ApiCallback<zyx.unico.sdk.bean.StartInitSysBean>) =
    request("system/startInit", zyx.unico.sdk.bean.StartInitSysBean::class.java, callback)

/** Whether the member has unlocked the locked media [id] (type 0 a photo, 1 a video), and what unlocking costs. */
fun AccountManager.mediaUnlockInfo(type: Int, id: Int, callback: ApiCallback<MediaUnlockInfo>) =
    request("media/unlockInfo", MediaUnlockInfo::class.java, callback, "type" to type, "id" to id)

/** Unlocks the media [id] for the member, paid with gold coins. */
fun AccountManager.unlockMedia(type: Int, id: Int, callback: ApiCallback<Any?>) =
    request("media/unlock", Any::class.java, callback, "type" to type, "id" to id)

/** Member [memberId]'s profile videos (another member sees only the approved ones). */
fun AccountManager.videoList(memberId: Int, callback: ApiCallback<List<VideoBean>>) =
    request("video/list", TypeToken.getParameterized(List::class.java, VideoBean::class.java).type, callback, "memberId" to memberId)

/** Adds an uploaded video to the member's profile videos (type 0 public, 1 private); it then waits for review. */
fun AccountManager.uploadVideo(videoUrl: String, width: Int, height: Int, type: Int, callback: ApiCallback<VideoBean>) =
    request("video/upload", VideoBean::class.java, callback, "videoUrl" to videoUrl, "width" to width, "height" to height, "type" to type)

fun AccountManager.deleteVideo(id: Int, callback: ApiCallback<Any?>) = request("video/delete", Any::class.java, callback, "id" to id)

/** Member [memberId]'s cover video, or none: the member's own in any state, another's once approved. */
fun AccountManager.coverVideo(memberId: Int, callback: ApiCallback<VideoBean?>) =
    request("video/cover", VideoBean::class.java, callback, "memberId" to memberId)

/** Submits an uploaded video as the member's cover video; only a verified real person may. */
fun AccountManager.uploadCoverVideo(videoUrl: String, width: Int, height: Int, callback: ApiCallback<VideoBean>) =
    request("video/uploadCover", VideoBean::class.java, callback, "videoUrl" to videoUrl, "width" to width, "height" to height)
fun AccountManager.report(type: Int, targetId: Int, content: String, callback: ApiCallback<Any?>) =
    request("report/submit", Any::class.java, callback, "type" to type, "targetId" to targetId, "content" to content)

/** The photos of member [memberId]'s album. */
fun AccountManager.getAlbum(memberId: Int, callback: ApiCallback<List<zyx.unico.sdk.bean.AlbumPhotoBean>>) =
    request("album/list", TypeToken.getParameterized(List::class.java, zyx.unico.sdk.bean.AlbumPhotoBean::class.java).type, callback,
        "memberId" to memberId)

/** Puts [memberId] on the logged-in member's blacklist. */
fun AccountManager.addToBlacklist(memberId: Int, callback: ApiCallback<Any?>) =
    request("blacklist/add", Any::class.java, callback, "memberId" to memberId)

/** Hides being online from [memberId] ([invisible] true, a VIP privilege) or stops hiding it. */
fun AccountManager.setInvisible(memberId: Int, invisible: Boolean, callback: ApiCallback<Any?>) =
    request("member/invisible", Any::class.java, callback, "memberId" to memberId, "invisible" to if (invisible) 1 else 0)

/** Sets the name the logged-in member sees for [memberId] (empty: the member's own nickname again). */
fun AccountManager.setAlias(memberId: Int, alias: String, callback: ApiCallback<Any?>) =
    request("member/alias", Any::class.java, callback, "memberId" to memberId, "alias" to alias)

/** Tells the server the logged-in member viewed [memberId]'s profile. */
fun AccountManager.recordVisit(memberId: Int, callback: ApiCallback<Any?>) =
    request("member/visit", Any::class.java, callback, "memberId" to memberId)

/** Becomes [memberId]'s guard (守护), paid with gold coins. */
fun AccountManager.openGuard(memberId: Int, callback: ApiCallback<Any?>) =
    request("guard/open", Any::class.java, callback, "memberId" to memberId)

/** The members who guard the logged-in member. */
fun AccountManager.guardList(callback: ApiCallback<List<UserInfo>>) =
    request("guard/list", TypeToken.getParameterized(List::class.java, UserInfo::class.java).type, callback)

/** Member [memberId]'s posts, newest first. */
fun AccountManager.memberDynamics(memberId: Int, callback: ApiCallback<List<DynamicItemBean>>) =
    request("dynamic/memberList", TypeToken.getParameterized(List::class.java, DynamicItemBean::class.java).type, callback, "memberId" to memberId)
/** A page (from 1) of the feed: type 1 every post (hot), type 2 the posts of the members one follows. */
fun AccountManager.dynamicList(type: Int, page: Int, callback: ApiCallback<List<DynamicItemBean>>) =
    request("dynamic/list", TypeToken.getParameterized(List::class.java, DynamicItemBean::class.java).type, callback, "type" to type, "page" to page)

/** Comments and likes on one's own posts not yet seen; clear marks them seen. */
fun AccountManager.dynamicUnreadCount(clear: Boolean, callback: ApiCallback<Int>) =
    request("dynamic/unreadCount", Int::class.javaObjectType, callback, "clear" to if (clear) 1 else 0)

/** Publishes a post: dynamicType 0 with imgUrls ("url#w#h" joined by ","), 1 with videoUrl and coverUrl, 2 text only. */
fun AccountManager.publishDynamic(
    dynamicType: Int, content: String, imgUrls: String?, position: String?, videoUrl: String?, coverUrl: String?, callback: ApiCallback<Any?>
) = request(
    "dynamic/publish", Any::class.java, callback, "dynamicType" to dynamicType, "content" to content, "imgUrls" to imgUrls,
    "position" to position, "videoUrl" to videoUrl, "coverUrl" to coverUrl
)

fun AccountManager.dynamicDetail(dynamicId: Int, callback: ApiCallback<DynamicDetailBean>) =
    request("dynamic/detail", DynamicDetailBean::class.java, callback, "dynamicId" to dynamicId)

/** type 1 comments the post, type 2 answers the comment commentId. */
fun AccountManager.commentDynamic(dynamicId: Int, type: Int, content: String, commentId: Int?, callback: ApiCallback<DynamicComment>) =
    request("dynamic/comment", DynamicComment::class.java, callback, "dynamicId" to dynamicId, "type" to type, "content" to content, "commentId" to commentId)

fun AccountManager.deleteDynamicComment(dynamicId: Int, commentId: Int, callback: ApiCallback<Any?>) =
    request("dynamic/deleteComment", Any::class.java, callback, "dynamicId" to dynamicId, "commentId" to commentId)

fun AccountManager.praiseDynamic(dynamicId: Int, type: Int, callback: ApiCallback<DynamicPraise>) =
    request("dynamic/praise", DynamicPraise::class.java, callback, "dynamicId" to dynamicId, "type" to type)

fun AccountManager.deleteDynamic(dynamicId: Int, callback: ApiCallback<Any?>) =
    request("dynamic/delete", Any::class.java, callback, "dynamicId" to dynamicId)

/** Chats up the member [memberId] with one of the server's default greetings; [source] says from where (2: a post's details page). */
fun AccountManager.sendJallaLix(memberId: Int, source: Int, callback: ApiCallback<Any?>) =
    request("privateChat/anchorJallaLix", Any::class.java, callback, "chatSource" to source, "chatVersion" to 0,
        "chatMemberId" to memberId, "isDefault" to 1)

/** The system notices, newest first; listing them marks them read on the server. */
fun AccountManager.sysMsgList(callback: ApiCallback<List<LastMessageBean>>) =
    request("sysMsg/list", TypeToken.getParameterized(List::class.java, LastMessageBean::class.java).type, callback)

/** The newest system notice (null when there is none); unlike [sysMsgList] it marks nothing read. */
fun AccountManager.lastSysMsg(callback: ApiCallback<LastMessageBean>) =
    request("sysMsg/last", LastMessageBean::class.java, callback)

/** Opens the group red envelope [redEnvelopeId] sent into conversation [coid]: my share, or none left. */
fun AccountManager.openRedEnvelope(redEnvelopeId: Int, coid: Int, callback: ApiCallback<RedEnvelopeOpenBean>) =
    request("redEnvelope/open", RedEnvelopeOpenBean::class.java, callback, "redEnvelopeId" to redEnvelopeId, "coid" to coid)
