package app.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The private chat's title bar height (px), for the views laid out under it. */
class ChatTitleViewModel : ViewModel() {
    private val titleHeight = MutableLiveData(0)

    fun titleHeight(): LiveData<Int> = titleHeight

    fun updateTitleHeight(height: Int) {
        titleHeight.value = height
    }
}
