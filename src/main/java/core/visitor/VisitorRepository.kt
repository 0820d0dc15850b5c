package core.visitor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback

/** Whether the member has profile visitors not yet seen in their visitor list. */
object VisitorRepository {
    private val unread = MutableLiveData(false)

    /** The flag, asked of the server again on each call. */
    fun visitorUnread(): LiveData<Boolean> {
        AccountManager.getInstance().getVisitorUnread(object : ApiCallback<Boolean>() {
            override fun onSuccess(data: Boolean) {
                unread.value = data
            }
        })
        return unread
    }

    /** The visitor list was seen. */
    fun markRead() {
        unread.value = false
    }
}
