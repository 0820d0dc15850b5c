/*
 * Shows the pictures or video cover of a dynamic post in one of three layouts chosen by image
 * count: one large picture, two pictures side by side, or a grid of up to nine slots. bind() must
 * run first, since it stores mediaType and images, picks which view group is visible and loads
 * each URL with the shared rounded-corner transformation. A tap on any picture calls openViewer,
 * which maps the stored images to Photo entries and launches either the photo viewer or, for
 * mediaType 1, the video viewer, with a shared-element transition from the tapped view. When the
 * photo viewer reports the position it was closed on, getPictureView picks the matching view so
 * the transition name can move to it.
 */
package zyx.unico.sdk.main.dynamic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseActivity
import app.base.ThemeSettings
import app.config.DisplayUtil
import app.databinding.PicturesLayoutBinding
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.hiquan.R
import zyx.unico.sdk.bean.DynamicImage
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadCover
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

class PicturesLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attr, defStyleAttr) {
    /**
     * Stays null until bind; 1 is treated as video both when binding and when opening the viewer.
     */
    private var mediaType: Int? = null
    private var images: List<DynamicImage>? = null
    val binding = PicturesLayoutBinding.inflate(LayoutInflater.from(context), this)
    
    /**
     * The corner radius is 3dp in round style and 0 otherwise; it is worked out lazily, only once.
     */
    private val rounded by lazy { RoundedCornersTransformation(Util.dp2px(if (ThemeSettings.isRoundStyle()) 3 else 0), 0) }
    /**
     * The screen width less 90dp is the base for every load size and for the single-picture ratio.
     */
    private val picturesLayoutWidth by lazy { Util.screenWidth() - Util.dp2px(90) }
    private val views1: Array<ImageView> by lazy { arrayOf(binding.pic11) }
    private val views2: Array<ImageView> by lazy { arrayOf(binding.pic21, binding.pic22) }
    private val views3: Array<ImageView> by lazy {
        arrayOf(
            binding.pic31, binding.pic32, binding.pic33,
            binding.pic34, binding.pic35, binding.pic36,
            binding.pic37, binding.pic38, binding.pic39
        )
    }

    /**
     * This is the height limit in dp that, together with picturesLayoutWidth, sets the widest
     * ratio a single picture may keep.
     */
    private val maxHeightDp = 205

    init {
        // Click handlers are skipped in the layout editor.
        if (!isInEditMode) {
            for (i in views1) i.debounceClick { openViewer(i, 0) }
            // indexOf yields the slot index, which is also the index into images that the viewer
            // opens at.
            for (i in views2) i.debounceClick { openViewer(i, views2.indexOf(i)) }
            for (i in views3) i.debounceClick { openViewer(i, views3.indexOf(i)) }
        }
    }

    private fun openViewer(v: View, position: Int) {
        // Nothing opens unless the hosting activity is a BaseActivity.
        if (ViewUtils.findActivity(v) !is BaseActivity) return
        val activity = ViewUtils.findActivity(v) as BaseActivity
        val imageView = v as? ImageView ?: return
        val photoList = images?.run {
            map {
                // The thumbnail URL is built from the tapped view's current width and height; a
                // null result becomes an empty thumbnail string.
                val thumbUrl = DisplayUtil.thumbnailUrl(it.imgUrl.toString(), imageView.width, imageView.height, 75)
                Photo(thumbUrl ?: "", it.imgUrl.toString(), 0, false, 0)
            }
        } ?: return
        
        if (mediaType != 1) {
            // The transition name comes from the view's string form.
            imageView.transitionName = "transition$imageView"
            PhotoViewerActivity.launchPhotos(activity, imageView, ArrayList(photoList), position, "userProfile") { _, _, intent, _ ->
                // Hand the shared-element transition over to the picture the viewer was closed on
                if (intent?.getIntExtra("position", -1) ?: -1 != -1) {
                    // Entering is postponed while the transition name moves from the tapped view
                    // to the one at the returned position. For example, opening picture 0 of five
                    // and closing on 3 gives pic34 the name.
                    activity.postponeEnterTransition()
                    val position = intent?.getIntExtra("position", -1) ?: -1
                    val targetView = getPictureView(photoList, position)
                    val transitionName = imageView.transitionName
                    imageView.transitionName = null
                    targetView.transitionName = transitionName
                    activity.startPostponedEnterTransition()
                }
            }
        } else {
            val image = images?.firstOrNull() ?: return
            imageView.transitionName = "transition$imageView"
            VideoViewerActivity.launch(activity,
                imageView,
                image.imgUrl ?: "",
                image.width, image.height) { _, _, _, _ ->
                imageView.postDelayed({ imageView.transitionName = null }, 400)
            }
        }
    }

    fun loadImage(view: ImageView, url: String?, width: Int, height: Int = width) {
        // A null or empty URL loads nothing, so the view keeps whatever it showed before.
        if (url.isNullOrEmpty()) return
        view.loadImage(url, width, height, placeholder = R.drawable.shape_dynamic_pic, transformation = rounded)
    }

    fun bind(type: Int, list: List<DynamicImage>?) {
        mediaType = type
        images = list
        // A null or empty list hides the whole layout, but the list is still stored for
        // openViewer.
        if (list.isNullOrEmpty()) {
            visibility = GONE
        } else {
            val size = list.size
            visibility = VISIBLE
            // Exactly one of the three view groups is left visible.
            views1.forEach { it.visibility = if (size == 1) VISIBLE else GONE }
            views2.forEach { it.visibility = if (size == 2) VISIBLE else GONE }
            views3.forEach { it.visibility = if (size > 2) VISIBLE else GONE }
            // The video marks start hidden; only the one-picture branch below may show them.
            binding.videoIcon.visibility = GONE
            binding.localVideoView.visibility = GONE

            // One large picture, two side by side, or a grid of up to nine
            when (list.size) {
                1 -> {
                    val v = binding.pic11
                    val params = v.layoutParams as LayoutParams
                    val image = list[0]
                    // With a 270dp layout width, the ratio is 270/205 ≈ 1.317. A 1000×500 image
                    // (ratio 2.0) is clamped to about 658×500, while a 500×1000 image keeps its
                    // own size.
                    val imageRatio = 1f * picturesLayoutWidth / Util.dp2px(maxHeightDp)
                    val imgWidth: Int; val imgHeight: Int
                    if (1f * image.width / image.height > imageRatio) {
                        imgWidth = (image.height * imageRatio).toInt()
                        imgHeight = image.height
                    } else {
                        imgWidth = image.width
                        imgHeight = image.height
                    }
                    // The "W," prefix makes ConstraintLayout derive the width from the height at
                    // this ratio.
                    params.dimensionRatio = "W,$imgWidth:$imgHeight"
                    // A video cover is loaded without an explicit target size.
                    if (mediaType == 1) {
                        v.loadCover(image.imgUrl, transformation = rounded)
                    } else {
                        loadImage(v, image.imgUrl, imgWidth, imgHeight)
                    }
                    binding.videoIcon.visibility = if (mediaType == 1) VISIBLE else GONE
                    binding.localVideoView.visibility = if (mediaType == 1) VISIBLE else GONE
                    v.layoutParams = params
                }
                2 -> {
                    // Height defaults to width, so each picture loads as a square of the layout
                    // width less 4dp.
                    val width = picturesLayoutWidth - Util.dp2px(4)
                    loadImage(binding.pic21, list[0].imgUrl, width)
                    loadImage(binding.pic22, list[1].imgUrl, width)
                }
                else -> {
                    val width = picturesLayoutWidth - Util.dp2px(8)
                    loadImage(binding.pic31, list[0].imgUrl, width)
                    loadImage(binding.pic32, list[1].imgUrl, width)
                    loadImage(binding.pic33, list[2].imgUrl, width)
                    // Slots beyond the list are hidden. Slots 5 and 6 become INVISIBLE once a
                    // fourth image exists, keeping their space, and slots 8 and 9 do the same once
                    // a seventh exists. With five images, pic36 is INVISIBLE and pic37–pic39 are
                    // GONE.
                    if (list.size > 3) loadImage(binding.pic34, list[3].imgUrl, width)
                    else binding.pic34.visibility = GONE

                    if (list.size > 4) loadImage(binding.pic35, list[4].imgUrl, width)
                    else binding.pic35.visibility = if (list.size > 3) INVISIBLE else GONE

                    if (list.size > 5) loadImage(binding.pic36, list[5].imgUrl, width)
                    else binding.pic36.visibility = if (list.size > 3) INVISIBLE else GONE

                    if (list.size > 6) loadImage(binding.pic37, list[6].imgUrl, width)
                    else binding.pic37.visibility = GONE

                    if (list.size > 7) loadImage(binding.pic38, list[7].imgUrl, width)
                    else binding.pic38.visibility = if (list.size > 6) INVISIBLE else GONE

                    if (list.size > 8) loadImage(binding.pic39, list[8].imgUrl, width)
                    else binding.pic39.visibility = if (list.size > 6) INVISIBLE else GONE
                }
            }
        }
    }

    /**
     * With two photos, any position other than 0 maps to pic22. In the grid, any position above 7,
     * or the -1 fallback, maps to pic39.
     */
    private fun getPictureView(photoList: List<Photo>, position: Int): ImageView {
        val view = when (photoList.size) {
            1 -> binding.pic11
            2 -> when (position) {
                0 -> binding.pic21
                else -> binding.pic22
            }
            else -> when (position) {
                0 -> binding.pic31
                1 -> binding.pic32
                2 -> binding.pic33
                3 -> binding.pic34
                4 -> binding.pic35
                5 -> binding.pic36
                6 -> binding.pic37
                7 -> binding.pic38
                else -> binding.pic39
            }
        }
        return view
    }

}
