package zyx.unico.sdk.main.personal.profile.userinfo.tab.basic

import zyx.unico.sdk.bean.UserInfo

/** The basic-data lines a profile's 资料 tab shows. */
internal fun basicRows(user: UserInfo): String = listOf(
    "昵称：${user.nickName.orEmpty()}",
    "ID：${user.roomNo}",
    "性别：${when (user.gender) { 1 -> "男"; 2 -> "女"; else -> "保密" }}",
    "年龄：${if (user.age > 0) "${user.age}岁" else "保密"}",
    "所在地：${user.position?.takeIf { it.isNotEmpty() } ?: "保密"}"
).joinToString("\n")
