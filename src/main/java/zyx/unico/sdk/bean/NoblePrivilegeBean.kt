package zyx.unico.sdk.bean

/** The privileges of one noble level. */
data class NoblePrivilegeBean(
    val nobleNumber: Int = 0,
    val content: List<NoblePrivilegeContentBean>? = null
) {
    /** One privilege; isLight 0 means the level does not include it yet (shown dimmed). */
    data class NoblePrivilegeContentBean(
        val privilegeIcon: String? = null,
        val privilegeTitle: String? = null,
        val privilegeContent: String? = null,
        val isLight: Int = 0
    )
}
