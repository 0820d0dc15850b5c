package app.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import okhttp3.OkHttpClient
import java.io.InputStream

/**
 * The app's Glide module, listed in the manifest: images from URLs load over OkHttp, the HTTP
 * client the app's API calls use, instead of Glide's own URL connection.
 */
class AppImageModule : LegacyAppModuleBase(), LegacyGlideModule {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(OkHttpClient()))
    }
}
