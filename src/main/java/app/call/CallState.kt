package app.call

import android.content.Context
import android.media.AudioManager
import zyx.unico.sdk.tools.Util

/** Whether a call is going on: the audio is then in call or communication mode. */
object CallState {
    fun isInCall(): Boolean {
        val mode = (Util.appContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
    }
}
