package zyx.unico.sdk.bean

/** A member's profile as the server describes it. realPersonStatus: 2 verified as a real person, 1 refused. */
data class UserInfo(
    val id: Int = 0,
    val nickName: String? = null,
    val profilePicture: String = "",
    val gender: Int = 0,
    val realPersonStatus: Int = 0,
    val realPersonImg: String? = null,
    /** The public number shown as the member's ID. */
    val roomNo: Int = 0,
    /** The member's own bound phone; empty when none is bound. */
    val phone: String? = null,
    /** Who invited the member (their own profile only): nickname and public number. */
    val inviteNickName: String? = null,
    val inviteRoomNo: String? = null,
    val age: Int = 0,
    /** 1 while the member is online. */
    val onlineStatus: Int = 0,
    /** 1 when the logged-in member follows this member. */
    val isFollowMember: Int = 0,
    /** 1 when the logged-in member blocked this member. */
    val blackT2u: Int = 0,
    /**
     * 1 while hidden being online: on the member's own profile from everyone, on another member's
     * profile from that member (the logged-in member's choice).
     */
    val onlineInvisibleEnable: Int = 0,
    /** The voice signature's URL, which ends in "?time=" and its length in seconds; 1 in the status: under review. */
    val voiceSignature: String? = null,
    val voiceSignatureStatus: Int? = null,
    val vipFlag: Int = 0,
    val nobleLevel: Int = 0,
    val chatFlagText: String? = null,
    val memberLevel: Int = 0,
    val financeLevel: Int = 0,
    val guardMedal: Int? = null,
    /** 1: the member uses an iPhone. */
    val loginSystem: Int = 0,
    val position: String? = null,
    /** The member who guards (守护) this member, if any. */
    val guardMemberInfo: GuardMemberInfo? = null,
    /** How many members this member follows, and how many follow them. */
    val followCount: Int = 0,
    val fansCount: Int = 0,
    /** What a quick chat-up sends for this member (see JallalixTracker). */
    val quickJallaLixInfo: String? = null,
    /** 1: a TP (voice-room host) member. */
    val tpFlag: Int? = null,
    /** The member this member formed a CP (couple) with; 0 for none. */
    val cpMemberId: Int = 0
)
