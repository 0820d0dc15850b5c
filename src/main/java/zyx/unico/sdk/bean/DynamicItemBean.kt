package zyx.unico.sdk.bean

import java.io.Serializable

/** One post of the dynamic feed, as the server lists it for the viewing member. */
data class DynamicItemBean(
    val dynamicId: Int = 0,
    val memberId: Int = 0,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val headframeUrl: String? = null,
    val gender: Int = 0,
    val age: Int = 0,
    val nobleLevel: Int = 0,
    val vipFlag: Int = 0,
    val realPersonStatus: Int = 0,
    val chatFlagText: String? = null,
    val jallaLixStatus: Int = 0,
    /** 0 pictures, 1 video (the list holds the video; its cover comes from the file host), 2 text only. */
    val dynamicType: Int = 0,
    val dynamicContent: String = "",
    val position: String? = null,
    val createTime: Long = 0,
    val dynamicImgList: List<DynamicImage>? = null,
    /** 1 when the viewing member has liked it. */
    val isPraise: Int = 0,
    val dynamicPraiseNum: Int = 0,
    val dynamicCommentNum: Int = 0,
    val totalComment: Int = 0,
    val praiseList: List<DynamicPraise>? = null,
    /** The first comments, for the preview under a feed row. */
    val commentList: List<DynamicComment>? = null
) : Serializable
