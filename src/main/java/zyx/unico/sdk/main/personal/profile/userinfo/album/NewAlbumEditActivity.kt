/*
 * Shows a member's album photos in a grid to choose from. Started with a callback, it hands back
 * up to max chosen photos when done is tapped. Started without one, a tap on a photo opens it in
 * the photo viewer instead. The callback is kept in the companion between start and the activity,
 * and is cleared when the activity finishes. The photos come from the server after the grid is set
 * up.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.album

import zyx.unico.sdk.widgets.pub.showChoiceGrid
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.api.ApiCallback
import app.api.getAlbum
import app.base.BaseActivity
import app.databinding.ActivityPhotoSelectBinding
import com.hiquan.R
import zyx.unico.sdk.bean.AlbumPhotoBean
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity

/** A member's photo album, in its plainest form: the photos to pick from, up to a number; done hands them back. */
class NewAlbumEditActivity : BaseActivity() {

    companion object {
        /**
         * Shared by every instance. Each start sets or clears it, so the newest start decides
         * whether this screen hands photos back.
         */
        private var callback: ((List<AlbumPhotoBean>) -> Unit)? = null

        fun start(context: Context, userId: Int, max: Int, callback: (List<AlbumPhotoBean>) -> Unit) {
            this.callback = callback
            context.startActivity(Intent(context, NewAlbumEditActivity::class.java).putExtra("userId", userId).putExtra("max", max))
        }

        /** Opens member [userId]'s album on its own (nothing is handed back); [refer] names where from. */
        fun start(context: Context, userId: Int, refer: String) {
            // Clears any callback left by an earlier start, so this opening hands nothing back.
            callback = null
            context.startActivity(Intent(context, NewAlbumEditActivity::class.java).putExtra("userId", userId).putExtra("refer", refer))
        }
    }

    private val binding by lazy { ActivityPhotoSelectBinding.inflate(layoutInflater) }
    /**
     * Filled from the server. chosen is handed to showChoiceGrid together with photos and max.
     */
    private val photos = ArrayList<AlbumPhotoBean>()
    private val chosen = ArrayList<AlbumPhotoBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Defaults to 9 when started without "max", as the viewer-only start does.
        val max = intent.getIntExtra("max", 9)
        // Opened on its own (nothing to hand back), a tap shows the photo in the viewer.
        val open: ((Int, View) -> Unit)? = if (callback != null) null else { i, view ->
            view.transitionName = "albumPhoto$i"
            // Built at tap time, so it holds every photo loaded so far.
            val all = photos.mapTo(ArrayList()) { Photo(it.headImageUrl, it.headImageUrl, it.imageId) }
            PhotoViewerActivity.launchPhotos(this, view, all, i, "album") { _, _, _, _ -> }
        }
        binding.showChoiceGrid(photos, chosen, max, open) { it.headImageUrl }
        binding.back.debounceClick { finish() }
        binding.done.debounceClick {
            // A copy of chosen is handed back, so later changes to chosen do not affect it. With
            // none chosen the callback is not called, but the screen still closes.
            if (chosen.isNotEmpty()) callback?.invoke(ArrayList(chosen))
            finish()
        }
        AccountManager.getInstance(this).getAlbum(intent.getIntExtra("userId", 0), object : ApiCallback<List<AlbumPhotoBean>>() {
            override fun onSuccess(data: List<AlbumPhotoBean>) {
                photos.addAll(data)
                // A no-op if no adapter has been set on the list.
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroy() {
        // Cleared only when the screen is really leaving. A recreation for a configuration change
        // keeps the callback for the new instance.
        if (isFinishing) callback = null
        super.onDestroy()
    }
}
