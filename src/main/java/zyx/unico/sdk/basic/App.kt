package zyx.unico.sdk.basic

import android.app.Application

/** The application object; code that needs a Context outside a screen reaches it as [instance]. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
