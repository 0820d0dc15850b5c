package pa.capture

import zyx.unico.sdk.tools.Util

/** The camera settings the streaming engine is started with, kept on the device. */
object CaptureSettings {
    private const val KEY_FPS = "capture_fps"
    private const val KEY_EXPOSURE = "capture_exposure"

    /** The output frame rate; null for an automatic one. */
    var fps: Int?
        get() = Util.getString(KEY_FPS)?.toIntOrNull()
        set(value) = Util.saveString(KEY_FPS, value?.toString())

    /** The exposure compensation, in [-1, 1]. */
    var exposure: Float
        get() = Util.getString(KEY_EXPOSURE)?.toFloatOrNull() ?: 0f
        set(value) = Util.saveString(KEY_EXPOSURE, value.toString())
}
