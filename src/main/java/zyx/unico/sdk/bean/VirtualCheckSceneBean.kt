package zyx.unico.sdk.bean

/** The scene chosen for an AI chat (null: none yet). */
data class VirtualCheckSceneBean(val sceneId: Int? = null)
