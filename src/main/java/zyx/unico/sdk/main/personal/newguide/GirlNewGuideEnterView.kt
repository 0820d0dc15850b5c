package zyx.unico.sdk.main.personal.newguide

/**
 * The new-guide entry of a female member's home, which is not part of this build: it keeps no
 * state yet, so [reset] (called when a guide step such as the real-name check closes) has nothing
 * to clear.
 */
class GirlNewGuideEnterView {
    companion object {
        fun reset() {
        }
    }
}
