package app.videopath

import androidx.lifecycle.MutableLiveData

/** A local video path handed to the cover-video screen from elsewhere in the app (null: none waiting). */
object VideoPathHolder {
    val pendingPath = MutableLiveData<String?>()
}
