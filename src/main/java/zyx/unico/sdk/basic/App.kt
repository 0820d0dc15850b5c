package zyx.unico.sdk.basic

import android.app.Application
import app.core.AppContext
import app.user.TokenManager
import com.jiandanlangman.requester.Requester
import common.id.TrackerSettings

/** The application object; code that needs a Context outside a screen reaches it as [instance]. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppContext.get())
        Requester.setBaseUrlProvider { TrackerSettings.baseUrl() }
        Requester.setHeaderProvider { mapOf("token" to TokenManager.getToken()) }
    }

    /** The distribution channel this build was made for. */
    fun getChannel(): String = "official"

    companion object {
        lateinit var instance: App
            private set
    }
}
