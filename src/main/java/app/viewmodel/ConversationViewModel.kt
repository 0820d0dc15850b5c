package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The state of a chat screen: whether the chat is in front (false while a viewer it opened covers it). */
class ConversationViewModel : ViewModel() {
    private val active = MutableLiveData(true)

    val isActive: LiveData<Boolean> get() = active

    fun setActive(active: Boolean) {
        this.active.value = active
    }
}
