package app.keyboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The chat screen's input: whether the soft keyboard should show, and which input panel is open (0: none). */
class KeyboardViewModel : ViewModel() {
    private val keyboardVisible = MutableLiveData<Boolean>()
    private val panelState = MutableLiveData(0)

    fun keyboardVisible(): LiveData<Boolean> = keyboardVisible

    fun setKeyboardVisible(visible: Boolean) {
        keyboardVisible.value = visible
    }

    fun setPanelState(state: Int) {
        panelState.value = state
    }
}
