package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Tells open profiles that a member's data changed on another screen, so they load it again. */
object MemberRepository {
    private val refresh = MutableLiveData<Any?>()

    /** Non-null while a reload is asked for. */
    val withRefresh: LiveData<Any?> = refresh

    /** Asks the open profiles to load their member again. */
    fun requestRefresh() {
        refresh.value = Unit
    }

    /** The reload was done. */
    fun resetRefresh() {
        refresh.value = null
    }
}
