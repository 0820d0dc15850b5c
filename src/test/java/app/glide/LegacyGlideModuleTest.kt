package app.glide

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.request.target.Target
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.InputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A model only the module below teaches Glide to load. */
class PngImage(val bytes: ByteArray)

class PngImageModule : LegacyAppModuleBase(), LegacyGlideModule {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(PngImage::class.java, InputStream::class.java, object : ModelLoaderFactory<PngImage, InputStream> {
            override fun build(factory: MultiModelLoaderFactory): ModelLoader<PngImage, InputStream> {
                val bytes = factory.build(ByteArray::class.java, InputStream::class.java)
                return object : ModelLoader<PngImage, InputStream> {
                    override fun buildLoadData(model: PngImage, width: Int, height: Int, options: Options) =
                        bytes.buildLoadData(model.bytes, width, height, options)
                    override fun handles(model: PngImage) = true
                }
            }
            override fun teardown() {}
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class LegacyGlideModuleTest {
    /** Glide reads the modules when it starts, so an instance another test started must go first. */
    @Before
    @After
    fun tearDownGlide() = Glide.tearDown()

    @Test
    fun glideLoadsThroughTheModuleListedInTheManifestMetaData() {
        val app = RuntimeEnvironment.getApplication()
        // the <meta-data android:name="app.glide.PngImageModule" android:value="GlideModule"/> entry
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        info.metaData = (info.metaData ?: Bundle()).apply { putString(PngImageModule::class.java.name, "GlideModule") }
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }

        val view = ImageView(app)
        Glide.with(app).load(PngImage(png.toByteArray())).override(Target.SIZE_ORIGINAL).into(view)
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertNotNull(view.drawable)
        assertEquals(3, view.drawable.intrinsicWidth)
        assertEquals(2, view.drawable.intrinsicHeight)
    }
}
