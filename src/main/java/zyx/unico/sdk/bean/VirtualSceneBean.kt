package zyx.unico.sdk.bean

/** A scene an AI chat can follow. */
data class VirtualSceneBean(val sceneId: Int = 0, val sceneContent: String? = null)
