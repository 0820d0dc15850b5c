package lib.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import zyx.unico.sdk.bean.TaskBean

/** The logged-in member's tasks, as the server last reported them. */
object TaskManager {
    private val loaded = MutableLiveData<List<TaskBean>>(emptyList())
    val tasks: LiveData<List<TaskBean>> = loaded

    /** Reloads the tasks, e.g. after something the member did may have completed one. */
    fun refresh() {
        AccountManager.getInstance().taskList(object : ApiCallback<List<TaskBean>>() {
            override fun onSuccess(data: List<TaskBean>) {
                loaded.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }
}
