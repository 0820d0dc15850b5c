package app.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The quick chat window's layout state: the height of its title bar, which the content sits below. */
class QuickChatViewModel : ViewModel() {
    private val height = MutableLiveData(0)

    fun height(): LiveData<Int> = height

    fun setHeight(h: Int) {
        height.value = h
    }
}
