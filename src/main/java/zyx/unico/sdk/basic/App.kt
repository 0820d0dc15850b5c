package zyx.unico.sdk.basic

import android.app.Application
import app.core.AppContext
import app.user.TokenManager
import com.jiandanlangman.requester.Requester
import common.id.TrackerSettings
import zyx.unico.sdk.sdk.rong.IMInitializer

/** The application object; code that needs a Context outside a screen reaches it as [instance]. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppContext.get())
        Requester.setBaseUrlProvider { TrackerSettings.baseUrl() }
        Requester.setHeaderProvider { mapOf("token" to TokenManager.getToken()) }
        IMInitializer.init(this)
    }

    /** The distribution channel this build was made for. */
    fun getChannel(): String = "official"

    companion object {
        lateinit var instance: App
            private set
    }
}
