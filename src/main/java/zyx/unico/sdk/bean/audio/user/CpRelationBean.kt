package zyx.unico.sdk.bean.audio.user

/**
 * Where a CP (couple) invitation stands, as the server describes it for the viewer.
 * upgradeStatus: 0 invited, 1 accepted and waiting for the invited side's reply, 2 a CP.
 * cpMemberId: the member the viewer now stands with: the invitation's other side, or the member
 * the viewer already formed a CP with instead (then cpProfilePicture and cpNameIcon are theirs).
 */
data class CpRelationBean(
    val upgradeStatus: Int = 0,
    val cpMemberId: Int = 0,
    val cpProfilePicture: String? = null,
    val cpNameIcon: String? = null,
    val sponsorMemberId: Int = 0,
)
