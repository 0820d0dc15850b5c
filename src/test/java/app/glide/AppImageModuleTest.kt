/*
 * Uploads a generated 3×2 PNG through FileUploader to the test server, then checks two things.
 * Glide's registry must list OkHttpUrlLoader first for a GlideUrl, and loading the returned URL
 * must yield a drawable of the image's original size.
 */
package app.glide

import android.widget.ImageView
import app.utils.FileUploader
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.Target
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class AppImageModuleTest {
    private val server = startAppServer()

    @After
    fun stop() {
        // tearDown drops the Glide singleton, so the next test builds Glide again.
        Glide.tearDown()
        server.stopWhenAnswered()
    }

    @Test
    fun glideLoadsTheServersImagesOverTheAppModulesOkHttpLoader() {
        server.loginAs("13800138000")
        val png = File.createTempFile("photo", ".png").also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        var url: String? = null
        // Only the first of the URLs the callback returns is used.
        FileUploader.upload(png.path) { _, _, _, urls -> url = urls.firstOrNull() }
        awaitMain { url != null }

        val app = RuntimeEnvironment.getApplication()
        val loaders = Glide.get(app).registry.getModelLoaders(GlideUrl(url))
        assertTrue(loaders.first() is OkHttpUrlLoader)
        val view = ImageView(app)
        // SIZE_ORIGINAL stops Glide from scaling to the view, so the drawable keeps the image's
        // 3×2 size.
        Glide.with(app).load(url).override(Target.SIZE_ORIGINAL).into(view)
        awaitMain { view.drawable != null }
        assertEquals(listOf(3, 2), listOf(view.drawable.intrinsicWidth, view.drawable.intrinsicHeight))
    }
}
