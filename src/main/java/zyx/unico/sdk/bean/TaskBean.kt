package zyx.unico.sdk.bean

/** One of the member's tasks: its name, the gold it pays and whether it is done. */
data class TaskBean(val name: String = "", val reward: Int = 0, val done: Boolean = false)
