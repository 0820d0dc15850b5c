/*
 * Holds one shared configuration snapshot that answers feature switches and tuning values for the
 * app. Assigning startInitBean rebuilds accountConfig from the init data and then notifies
 * ConfigSync. After that, every getter reads through findConfigItem, which looks up a raw string
 * value by key. Switch getters parse that value to an integer and compare it with one number.
 * Numeric getters fall back to a fixed default when the item is missing or not parseable, and text
 * getters fall back to empty, fixed text or null. While accountConfig is null, every getter
 * returns its fallback.
 */
package app.config

import kotlin.jvm.JvmStatic

import app.api.AccountManager
import app.api.ApiCallback
import app.sync.ConfigSync
import app.text.NumberParser

import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.AccountConfigBean
import zyx.unico.sdk.bean.AccountInfoBean
import zyx.unico.sdk.bean.AppVersionBean
import zyx.unico.sdk.bean.ConfigItemBean
import zyx.unico.sdk.bean.StartInitSysBean
import zyx.unico.sdk.tools.Util

class ConfigManager {
    /**
     * Kotlin creates this object on first access, so the shared ConfigManager is built lazily on
     * the first read of instance; the constructor stays public.
     */
    object SingletonHolder {
        val instance = ConfigManager()
    }

    // Setting the init data decodes the account config from its signature
    var startInitBean: StartInitSysBean? = null
        set(value) {
            field = value
            // The value is rebuilt on every assignment, so any config assigned straight to
            // accountConfig earlier is replaced here.
            accountConfig = Util.parseBean(value?.sysAccountConfig?.aseSignature, AccountConfigBean::class.java)
            // ConfigSync is called only after both fields are assigned, so anything it triggers
            // that reads this manager already sees the new config.
            ConfigSync.onConfigChanged(App.instance)
        }

    /**
     * Assigning this directly updates what every getter reads, but it skips the ConfigSync
     * notification that the startInitBean setter sends.
     */
    var accountConfig: AccountConfigBean? = null

    companion object {
        @JvmStatic val instance get() = SingletonHolder.instance
    }

    fun isNobleOpenEnabled(): Boolean {
        // Boolean switches like this one are on only when the value parses to exactly 1; a missing
        // item, text that does not parse, or another number such as 2 all give false.
        return findConfigItem("NOBLE_OPEN_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getNotAutoAgreeAgreementChannels(): String {
        return findConfigItem("NOT_AUTO_AGREE_AGREEMENT_CHANNELS")?.value ?: ""
    }

    fun getNotReplyIntimacyScoreLimit(): Int {
        return findConfigItem("NOT_REPLY_INTIMACY_SCORE_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 0
    }

    fun isFakeInviteEnabled(): Boolean {
        return findConfigItem("FAKE_INVITE_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isOpenInstallEnabled(): Boolean {
        return findConfigItem("OPEN_INSTALL_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getConversationListVersion(): Int {
        // A missing or unparseable value reads as version 1, not 0.
        return findConfigItem("CONVERSATION_LIST_VERSION")?.value?.let(NumberParser::parseIntOrNull) ?: 1
    }

    fun getCallQuickMatchEnable(): Int {
        // Returns the raw number rather than a boolean, so callers decide what values like 2 mean.
        return findConfigItem("CALL_QUICK_MATCH_ENABLE")?.value?.let(NumberParser::parseIntOrNull) ?: 0
    }

    fun getBoyMatchDuration(): Long {
        return findConfigItem("BOY_MATCH_DURATION")?.value?.let(NumberParser::parseLongOrNull) ?: 6000L
    }

    fun isRecommendAnchorFakeVideoEnabled(): Boolean {
        // This switch needs the value 11, so a configured 1 leaves it off.
        return findConfigItem("RECOMMEND_ANCHOR_FAKE_VIDEO_VERSION")?.value?.let(NumberParser::parseIntOrNull) == 11
    }

    fun getSvipCallBgUrl(): String {
        return findConfigItem("SVIP_CALL_BG_URL")?.value ?: ""
    }

    fun getScriptBlackList(): String {
        return findConfigItem("SCRIPT_BLACK_LIST")?.value ?: ""
    }

    fun getScriptCheckerEnable(): Int {
        return findConfigItem("SCRIPT_CHECKER_ENABLE")?.value?.let(NumberParser::parseIntOrNull) ?: 0
    }

    fun getScriptCheckerPromptText(): String {
        return findConfigItem("SCRIPT_CHECKER_PROMPT_TEXT")?.value ?: ""
    }

    fun getShOpenUrl(): String {
        return findConfigItem("SH_OPEN_URL")?.value ?: ""
    }

    fun getDataFinderReportEnable(): Int {
        // Unlike most switches here, this one falls back to 1 when nothing is configured.
        return findConfigItem("DATA_FINDER_REPORT_ENABLE")?.value?.let(NumberParser::parseIntOrNull) ?: 1
    }

    fun getShOpenUrlType(): String {
        return findConfigItem("SH_OPEN_URL_TYPE")?.value ?: ""
    }

    fun isSuperRecommendFirstIntervalEnabled(): Boolean {
        // Reads the same item as getSuperRecommendFirstInterval and treats -1 as off. A missing
        // item gives null, which is not -1, so the feature counts as on by default.
        return findConfigItem("SUPER_RECOMMEND_FIRST_INTERVAL")?.value?.let(NumberParser::parseIntOrNull) != -1
    }

    fun getSuperRecommendFirstInterval(): Long {
        // The interval is returned even when it is -1, so callers check
        // isSuperRecommendFirstIntervalEnabled first. For example, the value "-1" gives false and
        // -1, while a missing item gives true and 120000.
        return findConfigItem("SUPER_RECOMMEND_FIRST_INTERVAL")?.value?.let(NumberParser::parseLongOrNull) ?: 120000L
    }

    fun getFemalePageTab(): String {
        return findConfigItem("FEMALE_PAGE_TAB")?.value ?: "recommend"
    }

    fun getT1v1ViolationCheckTimeMs(): Long {
        return findConfigItem("T1V1_VIOLATION_CHECK_TIME_MS")?.value?.let(NumberParser::parseLongOrNull) ?: 20000L
    }

    fun getTimeGiftPackReqInterval(): Long {
        return findConfigItem("TIME_GIFT_PACK_REQ_INTERVAL")?.value?.let(NumberParser::parseLongOrNull) ?: 60000L
    }

    fun getJallaLixSetLimit(): Int {
        return findConfigItem("CHAT_UP_SET_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 5
    }

    fun getCommonChatRoom(): String? {
        return findConfigItem("COMMON_CHAT_ROOM")?.value
    }

    fun getMsgTooManyUnreadCount(): Int {
        return findConfigItem("MSG_TOO_MANY_UNREAD_COUNT")?.value?.let(NumberParser::parseIntOrNull) ?: 5
    }

    fun getTpXyMp4(): String {
        return findConfigItem("TP_XY_MP4")?.value ?: ""
    }

    fun getUfileVideoUploadMaxSize(): Long {
        return findConfigItem("UFILE_VIDEO_UPLOAD_MAX_SIZE")?.value?.let(NumberParser::parseLongOrNull) ?: 10240L
    }

    fun getVoiceRoomInviteNewBoyTimeLimit(): Long {
        // The config value is a whole number of seconds and is turned into milliseconds. For
        // example, "12" gives 12000 and a missing item gives 8000. Multiplying by 1000L makes the
        // result a Long.
        return (findConfigItem("VOICE_ROOM_INVITE_NEW_BOY_TIME_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 8) * 1000L
    }

    fun getVoiceRoomInviteOldBoyTimeLimit(): Long {
        return (findConfigItem("VOICE_ROOM_INVITE_OLD_BOY_TIME_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 10) * 1000L
    }

    fun getCallTopTip(): String? {
        return findConfigItem("CALL_TOP_TIP")?.value
    }

    fun getFirstPageInviteOldBoyTimeLimit(): Long {
        // Uses the key exactly as spelled here; a missing or unparseable value yields 7000.
        return (findConfigItem("FISRT_PAGE_INVITE_OLD_BOY_TIME_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 7) * 1000L
    }

    fun isAnchorRecommendJallalixEnabled(): Boolean {
        return findConfigItem("ANCHOR_RECOMMEND_JALLALIX_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isFraudTipEnabled(): Boolean {
        return findConfigItem("FRAUD_TIP_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getFateJallalixRecommendReqInterval(): Long {
        return findConfigItem("FATE_JALLALIX_RECOMMEND_REQ_INTERVAL")?.value?.let(NumberParser::parseLongOrNull) ?: 300000L
    }

    fun getGameChatRoomId(): String? {
        return findConfigItem("GAME_CHAT_ROOM_ID")?.value
    }

    fun isGameTypeEnabled(): Boolean {
        return findConfigItem("GAME_TYPE_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isGiftEffectV2Enabled(): Boolean {
        return findConfigItem("GIFT_EFFECT_V2")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isGirlSeeBoyResortEnabled(): Boolean {
        return findConfigItem("GIRL_SEE_BOY_RESORT_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getConversationListVersionMiyou(): Int {
        return findConfigItem("CONVERSATION_LIST_VERSION_MIYOU")?.value?.let(NumberParser::parseIntOrNull) ?: 1
    }

    fun isGlamourStartTaskEnabled(): Boolean {
        return findConfigItem("GLAMOUR_START_TASK_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getConversationListVersionUnreply(): Int {
        return findConfigItem("CONVERSATION_LIST_VERSION_UNREPLY")?.value?.let(NumberParser::parseIntOrNull) ?: 1
    }

    fun getH5ActivityHost(): String {
        return findConfigItem("H5_ACTIVITY_HOST")?.value ?: ""
    }

    fun isCpRankingEnabled(): Boolean {
        return findConfigItem("CP_RANKING_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isHdGiftTabEnabled(): Boolean {
        // The explicit ?: 0 makes the missing case visible, but the result is the same as the
        // plain == 1 switches.
        return (findConfigItem("HD_GIFT_TAB_ENABLE")?.value?.let(NumberParser::parseIntOrNull) ?: 0) == 1
    }

    fun isChatFraudTipDisabled(): Boolean {
        return findConfigItem("CHAT_FRAUD_TIP_DISABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getHideDynamicChannelKey(): String? {
        return findConfigItem("HIDE_DYNAMIC_CHANNEL_KEY")?.value
    }

    fun getCustomerMemberId(): Int {
        return findConfigItem("CUSTOMER_MEMBER_ID")?.value?.let(NumberParser::parseIntOrNull) ?: 19496
    }

    fun getHobbyCountLimit(): Int {
        return findConfigItem("HOBBY_COUNT_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 10
    }

    fun getHomeBannerPosition(): Int {
        return findConfigItem("HOME_BANNER_POSITION")?.value?.let(NumberParser::parseIntOrNull) ?: 5
    }

    fun getEnableNativeTryCatch(): Int {
        return findConfigItem("ENABLE_NATIVE_TRY_CATCH")?.value?.let(NumberParser::parseIntOrNull) ?: 0
    }

    fun getHomeHgText(): String? {
        return findConfigItem("HOME_HG_TEXT")?.value
    }

    fun getFirstPageInviteNewBoyTimeLimit(): Long {
        // Same seconds-to-milliseconds conversion as the other invite limits; the fallback is 5,
        // which gives 5000.
        return (findConfigItem("FISRT_PAGE_INVITE_NEW_BOY_TIME_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 5) * 1000L
    }

    fun isHomeTodayFateDisabled(): Boolean {
        return findConfigItem("HOME_TODAY_FATE_DISABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isHomeVideoButtonEnabled(): Boolean {
        return findConfigItem("HOME_VIDEO_BUTTON")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getJallalixHideTime(): Int {
        return findConfigItem("JALLALIX_HIDE_TIME")?.value?.let(NumberParser::parseIntOrNull) ?: 0
    }

    fun getNotRequestReadPhoneStateChannels(): String {
        return findConfigItem("NOT_REQUEST_READ_PHONE_STATE_CHANNELS")?.value ?: ""
    }

    fun getInterceptorMessages(): String? {
        return findConfigItem("INTERCEPTOR_MESSAGES")?.value
    }

    fun isInviteActivityEnabled(): Boolean {
        return (findConfigItem("INVITE_ACTIVITY")?.value?.let(NumberParser::parseIntOrNull) ?: 0) == 1
    }

    fun getCallInviteOrderMinLimit(): Int {
        return findConfigItem("CALL_INVITE_ORDER_MIN_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 3
    }

    fun getKeyPolicyText4(): String {
        return findConfigItem("KEY_POLICY_TEXT4")?.value ?: ""
    }

    fun getMalePageTab(): String {
        return findConfigItem("MALE_PAGE_TAB")?.value ?: "recommend_face"
    }

    fun isCallRefuseRemindWuraoEnabled(): Boolean {
        return findConfigItem("CALL_REFUSE_REMIND_WURAO_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getMemberVideoNumLimit(): Int {
        return findConfigItem("MEMBER_VIDEO_NUM_LIMIT")?.value?.let(NumberParser::parseIntOrNull) ?: 1
    }

    fun isCallVoiceEnabled(): Boolean {
        return findConfigItem("CALL_VOICE_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun isMessageQuickMatchEnabled(): Boolean {
        return findConfigItem("MESSAGE_QUICK_MATCH_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getCommonFakeRecommendIntervalV2(): Long {
        return findConfigItem("COMMON_FAKE_RECOMMEND_INTERVAL_V2")?.value?.let(NumberParser::parseLongOrNull) ?: 180000L
    }

    fun isMessageRedPoint(): Boolean {
        return findConfigItem("MESSAGE_RED_POINT")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    fun getAppBackgroundTipTime(): Int {
        return findConfigItem("APP_BACKGROUND_TIP_TIME")?.value?.let(NumberParser::parseIntOrNull) ?: 10
    }

    fun getMournColorRemovalConfig(): String {
        // The fallback is "{}", an empty JSON object, rather than an empty string.
        return findConfigItem("MOURN_COLOR_REMOVAL_CONFIG")?.value ?: "{}"
    }

    fun getCommonChatupv3Interval(): Long {
        return findConfigItem("COMMON_CHATUPV3_INTERVAL")?.value?.let(NumberParser::parseLongOrNull) ?: 0L
    }

    fun getNoReplyMessageInterval(): Long {
        return findConfigItem("NO_REPLYMESSAGE_INTERVAL")?.value?.let(NumberParser::parseLongOrNull) ?: 60L
    }

    fun getNoReplySyncTime(): Long {
        return findConfigItem("NO_REPLYMESSAGE_SYNC_TIME")?.value?.let(NumberParser::parseLongOrNull) ?: 5L
    }

    fun getExposureCardShowtime(): Long {
        return findConfigItem("EXPOSURE_CARD_SHOWTIME")?.value?.let(NumberParser::parseLongOrNull) ?: 5000L
    }

    fun getAccountInfo(): AccountInfoBean? {
        // Account info travels inside the same parsed config, so it is null until accountConfig is
        // set.
        return accountConfig?.ucAccount
    }

    fun findConfigItem(key: String): ConfigItemBean? {
        // With no parsed config, every lookup returns null, which sends each getter to its
        // fallback.
        val list = accountConfig?.configList ?: return null
        // The list is scanned on every getter call. When several items share a type, the first one
        // in list order wins.
        for (item in list) {
            if (item.type == key) return item
        }
        return null
    }

    /**
     * Returns exactly the same value as getCommonChatRoom.
     */
    fun getCommonChatRoomValue(): String? = getCommonChatRoom()

    /**
     * With [check] true, asks the server for the newest version now and tells the member whether
     * it is newer than the installed one.
     */
    fun setUpdateCheck(check: Boolean) {
        // Passing false makes no request and shows nothing.
        if (!check) return
        // The answer comes back through this callback. Only onSuccess is overridden here; failures
        // are left to ApiCallback.
        AccountManager.getInstance().getLatestVersion(object : ApiCallback<AppVersionBean>() {
            override fun onSuccess(data: AppVersionBean?) {
                val latest = data?.versionName
                // The versions are compared by string equality, not by order, so any non-empty
                // name that differs from the installed one counts as new. A null or empty name
                // shows the up-to-date message.
                Util.showToast(if (latest.isNullOrEmpty() || latest == EnvironmentInfo.versionName()) "当前已是最新版本" else "发现新版本 $latest")
            }
        })
    }

    /** Whether the chat panels hide their album entries (only the gift entry stays); off unless the value is 1. */
    fun isMenuHidden(): Boolean = findConfigItem("MENU_HIDDEN")?.value?.let(NumberParser::parseIntOrNull) == 1
    /** The app-store review build: profiles show only their basic tab and no guard block. */
    fun isReviewMode(): Boolean {
        // Needs the value to parse to exactly 1; any other number leaves review mode off.
        return findConfigItem("REVIEW_MODE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    /** Whether the feed hides its private-message (letter) buttons: switch LETTER_HIDE_ENABLE, off by default. */
    fun isLetterHidden(): Boolean {
        // Same exact-1 rule; a missing item keeps the letter buttons visible.
        return findConfigItem("LETTER_HIDE_ENABLE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }

    /** Whether the drift bottles are closed: switch DRIFT_BOTTLE_CLOSE, open by default. */
    fun isDriftClosed(): Boolean {
        // Only a value of exactly 1 closes the bottles; 0, other numbers or a missing item keep
        // them open.
        return findConfigItem("DRIFT_BOTTLE_CLOSE")?.value?.let(NumberParser::parseIntOrNull) == 1
    }
}
