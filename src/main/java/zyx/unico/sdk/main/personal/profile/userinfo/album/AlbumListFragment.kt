/*
 * Shows a member's album as a column of photos, each 240 dp tall, loaded from the server after the
 * view is returned. A tap opens all the photos in the photo viewer at the tapped one.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.api.AccountManager
import app.api.ApiCallback
import app.api.getAlbum
import app.base.BaseActivity
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.AlbumPhotoBean
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity

/** A profile's album tab (argument "memberId"): the member's album photos; a tap opens them in the photo viewer. */
class AlbumListFragment : PureBaseFragment() {
    /**
     * Builds the view in code and returns it at once. The photos are added when the album request
     * succeeds.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // A missing memberId argument asks for member 0.
        AccountManager.getInstance(this).getAlbum(arguments?.getInt("memberId") ?: 0, object : ApiCallback<List<AlbumPhotoBean>>() {
            override fun onSuccess(data: List<AlbumPhotoBean>?) {
                // Builds the viewer's photo list once, so each tap opens the same full list.
                val photos = data.orEmpty().mapTo(ArrayList()) { Photo(it.headImageUrl, it.headImageUrl, it.imageId) }
                photos.forEachIndexed { i, photo ->
                    list.addView(ImageView(inflater.context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        // Each photo's transition name is unique by index, for the shared-element
                        // transition into the viewer.
                        transitionName = "albumPhoto$i"
                        loadImage(photo.thumbUrl, placeholder = R.mipmap.chat_image_message_placeholder)
                        // The viewer's result callback does nothing.
                        debounceClick { PhotoViewerActivity.launchPhotos(activity as BaseActivity, it, photos, i, "album") { _, _, _, _ -> } }
                    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(240)))
                }
            }
        })
        // Empty until the request answers, and stays empty if it fails or the album has no photos.
        return list
    }
}
