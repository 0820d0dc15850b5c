// Stand-in for the beauty plug-in's switch: FaceUnity is not available here, so it reports off.
package pa.feature

class FeatureFlags private constructor() {
    companion object {
        val instance = FeatureFlags()
    }

    fun isFaceuEnabled(): Boolean = false
}
