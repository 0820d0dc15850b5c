/*
 * Shows a list of photos full-screen in a swipeable pager, opened with a shared-element transition
 * from a thumbnail in the calling screen. launchPhotos puts the list in the static sharedPhotos,
 * and onCreate copies it. The enter transition is postponed until two events have both happened:
 * the pager's first pre-draw and the thumbnail load of the current page, counted in
 * transitionReadyCount. Each page is a recycled PhotoPageView that shows a thumbnail mask, then
 * the full image, sometimes behind an unlock check, and may run a countdown that closes the
 * viewer. Close taps, mask taps, countdown ends and Back all go through onBackPressed, which
 * broadcasts "transitionEnd" and then posts finishWithPosition to return the current index.
 */
package zyx.unico.sdk.widgets.pub

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.base.BaseActivity
import app.base.ImageManager
import app.base.ThemeSettings
import app.databinding.PhotoItemBinding
import app.databinding.ViewerBinding
import app.lock.ImageLockDialog
import app.track.ClickTracker

import com.hiquan.R

import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class PhotoViewerActivity : BaseActivity() {

    /**
     * These three flags are only read by the overrides near the end of the class, and nothing in
     * this class assigns them after construction.
     */
    private var exitTransitionEnabled = false
    private val sharedElementEnabled = true
    private var returnTransitionEnabled = false

    // The postponed enter transition starts once the pager is drawn and the current thumbnail is loaded
    private var transitionReadyCount = 0
    private val binding by lazy { ViewerBinding.inflate(LayoutInflater.from(this)) }
    /**
     * A copy taken on first use in onCreate, so later changes to the caller's list, or a new
     * launch replacing sharedPhotos, do not reach this viewer.
     */
    private val photos by lazy { ArrayList<Photo>().apply { addAll(sharedPhotos) } }
    private val refer by lazy { intent.getStringExtra("refer") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An almost fully transparent colour, applied here and, from Android P on, to the divider
        // as well.
        window.navigationBarColor = Util.parseColor("#01000000")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = Util.parseColor("#01000000")
        }
        // This must be paired with startPostponedEnterTransition on every path, or the window
        // stays blank; the empty-list branch below starts it at once for that reason.
        postponeEnterTransition()
        // FLAG_SECURE blocks screenshots and screen recording of this window while the theme
        // setting disallows them.
        if (!ThemeSettings.isScreenshotAllowed()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(binding.root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        if(photos.isEmpty()) {
            startPostponedEnterTransition()
            // With nothing to show, the result still uses code -2 so the caller handles it like a
            // normal close, reporting position 0.
            setResult(-2, Intent().putExtra("position", 0))
            finishAfterTransition()
            return
        }
        addDots()

        binding.viewPager.run {
            // Keeps up to three pages alive on each side of the current one, so their paused
            // countdowns survive swiping instead of being rebuilt.
            offscreenPageLimit = 3
            adapter = object : PagerAdapter() {

                override fun getCount() = photos.size
                // POSITION_NONE makes the pager destroy and re-create every page whenever
                // notifyDataSetChanged runs.
                override fun getItemPosition(obj: Any): Int {
                    return POSITION_NONE
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Page views are reused from the pool filled by destroyItem. bindPhoto
                    // therefore resets bitmaps, visibility and the countdown on every bind.
                    val view = recycled.removeLastOrNull() ?: PhotoPageView(container.context)
                    container.addView(view, ViewPager.LayoutParams().also {
                        it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        it.height = ViewGroup.LayoutParams.MATCH_PARENT
                    })
                    view.bindPhoto(photos[position])
                    return view
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    val photoView = obj as PhotoPageView
                    container.removeView(photoView)
                    recycled.add(photoView)
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // The page view itself is the key object returned by instantiateItem.
                    return view == obj
                }

                private val recycled = ArrayList<PhotoPageView>()
            }

            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Starts at 0 to match the dot addDots marks as checked. With a single photo there
                // are no dots, but the page can never change, so getChildAt is not reached.
                private var lastPosition = 0

                override fun onPageSelected(position: Int) {
                    binding.dots.getChildAt(lastPosition).setBackgroundResource(R.drawable.icon_dot_unchecked)
                    binding.dots.getChildAt(position).setBackgroundResource(R.drawable.icon_dot_checked)
                    lastPosition = position
                    // Only the page in view counts its show time down; the others wait.
                    for (i in 0 until binding.viewPager.childCount) {
                        val view = binding.viewPager.getChildAt(i)
                        if(view is PhotoPageView) {
                            view.onPageSelected(position)
                        }
                    }
                }
            })
        }

        // Clamped into range: with 3 photos, 5 becomes 2 and -1 becomes 0. It is set after the
        // listener is added, so a nonzero start fires onPageSelected and moves the checked dot.
        binding.viewPager.currentItem = intent.getIntExtra("position", 0).let {
            if (it < 0) 0 else if (it >= photos.size) photos.size - 1 else it
        }
        // Must equal the name passed to makeSceneTransitionAnimation in launchPhotos so the shared
        // element maps onto the pager.
        binding.viewPager.transitionName = intent.getStringExtra("transitionName")
        startTransitionWhenDrawn(binding.viewPager)
    }

    private fun addDots() {
        // A single photo gets no dots.
        if (photos.size > 1) {
            photos.forEachIndexed { index, _ ->
                val dot = View(this).also {
                    if (index == 0) {
                        it.setBackgroundResource(R.drawable.icon_dot_checked)
                    } else {
                        it.setBackgroundResource(R.drawable.icon_dot_unchecked)
                    }
                }
                // Each dot is 4dp square, and every dot after the first has a 4dp gap before it.
                val params = LinearLayout.LayoutParams(Util.dp2px(4), Util.dp2px(4))
                if (index != 0) {
                    params.leftMargin = Util.dp2px(4)
                }
                binding.dots.addView(dot, params)
            }
        }
    }

    private fun onPhotoShown(photo: Photo) {
        // Only the current page's thumbnail counts. Loads on neighbouring pages are ignored, and
        // once the count passes 2, later calls change nothing.
        if (photo == photos[binding.viewPager.currentItem] && ++transitionReadyCount == 2) {
            startPostponedEnterTransition()
        }
    }

    private fun startTransitionWhenDrawn(view: View) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed on the first pass so the pre-draw counts only once.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                if (++transitionReadyCount == 2) {
                    startPostponedEnterTransition()
                }
                // Returning true lets this frame draw.
                return true
            }
        })
    }

    private fun finishWithPosition() {
        // The caller gets the index shown last, and the countdown overlays are hidden so they do
        // not appear in the exit animation.
        setResult(-2, Intent().putExtra("position", binding.viewPager.currentItem))
        for (i in 0 until binding.viewPager.childCount) {
            val view = binding.viewPager.getChildAt(i)
            if(view is PhotoPageView) {
                view.hideProgress()
            }
        }
        // Any throwable from the base back handling is printed, and the activity keeps running.
        try {
            super.onBackPressed()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(Intent("transitionEnd"))
        // Finishing is posted to a later main-thread pass, so the current click or animator
        // callback returns before the activity starts closing.
        Handler(Looper.getMainLooper()).post {
            finishWithPosition()
        }
    }

    /**
     * Inner so that pages can read the activity's photos and current pager item and call its
     * onBackPressed.
     */
    inner class PhotoPageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : ConstraintLayout(context, attrs) {

        /**
         * Set by bindPhoto. onOriginalClick dereferences it with !!, so it relies on the page
         * having been bound first.
         */
        private var photo: Photo? = null
        private var countdown: ValueAnimator? = null
        private val binding = PhotoItemBinding.inflate(LayoutInflater.from(context), this)

        init {
            binding.run {
                photoView.setOnClickListener(this@PhotoPageView::onCloseClick)
                photoView.setOnLongClickListener(this@PhotoPageView::onLongClick)
                mask.setOnClickListener(this@PhotoPageView::onMaskClick)
                original.setOnClickListener { onOriginalClick(context, it) }
                // Places the progress bar 16dp below the status bar.
                progress.layoutParams = (progress.layoutParams as LayoutParams).also {
                    it.topMargin = ViewUtils.statusBarHeight() + Util.dp2px(16)
                }
            }
        }

        private fun onCloseClick(v: View) {
            ClickTracker.trackClick(v)
            this@PhotoViewerActivity.onBackPressed()
        }

        private fun onLongClick(v: View): Boolean {
            // Consuming the long press stops the same touch from also firing the close click.
            return true
        }

        private fun onMaskClick(v: View) {
            ClickTracker.trackClick(v)
            this@PhotoViewerActivity.onBackPressed()
        }

        private fun onOriginalClick(context: Context, v: View) {
            ClickTracker.trackClick(v)
            ImageLockDialog.checkUnlock(context, 1, 0, photo!!.imageId) { success ->
                if (success) {
                    showPhotoState()
                }
            }
        }

        private fun onCountdownUpdate(anim: ValueAnimator) {
            // These keys must match the PropertyValuesHolder names created in startCountdown.
            val progress = anim.getAnimatedValue("progress") as Float
            val countDown = anim.getAnimatedValue("countDown") as Int
            binding.run {
                this.progress.setProgress(progress)
                this.countDown.text = countDown.toString()
            }
        }

        private fun showPhotoState() {
            binding.run {
                original.visibility = GONE
                photoView.visibility = VISIBLE
                mask.visibility = GONE
                photo?.let {
                    // showTime is in seconds. Zero or a negative value shows the photo without a
                    // countdown.
                    if (it.showTime > 0) {
                        startCountdown(it.showTime)
                    }
                }
            }
        }

        private fun startCountdown(time: Int) {
            binding.run {
                progress.visibility = VISIBLE
                countDown.visibility = VISIBLE
                // For time 5: progress runs linearly from 1 to 0 over 5000 ms while countDown runs
                // from 5 to 0, so 2000 ms in, it reads 0.6 and 3.
                val progressAnim = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("progress", 1f, 0f),
                    PropertyValuesHolder.ofInt("countDown", time, 0)
                )
                progressAnim.duration = time * 1000L
                progressAnim.interpolator = LinearInterpolator()
                progressAnim.addUpdateListener(this@PhotoPageView::onCountdownUpdate)
                progressAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    // cancel() also leads to this callback, which is why bindPhoto removes the
                    // listeners before cancelling a reused page's animator.
                    override fun onAnimationEnd(animation: Animator) {
                        // Avoids a second back press once the activity is already closing.
                        if (!this@PhotoViewerActivity.isFinishing && !this@PhotoViewerActivity.isDestroyed) {
                            this@PhotoViewerActivity.onBackPressed()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                progressAnim.start()
                // Kept so onPageSelected can pause or resume it and bindPhoto can cancel it.
                countdown = progressAnim
                // A page beside the one in view waits until it is selected.
                if (photo !== photos[this@PhotoViewerActivity.binding.viewPager.currentItem]) {
                    progressAnim.pause()
                }
            }
        }

        fun onPageSelected(position: Int) {
            // Pausing keeps the elapsed time, so a photo swiped away and back resumes where it
            // stopped. The match is by identity, as in startCountdown.
            countdown?.run { if (photo === photos[position]) resume() else pause() }
        }

        fun hideProgress() {
            binding.run {
                progress.visibility = GONE
                countDown.visibility = GONE
            }
        }

        fun bindPhoto(photo: Photo) {
            this.photo = photo
            // A page taken back from the pool drops the countdown of the photo it showed before.
            countdown?.run { removeAllListeners(); cancel() }
            // Hides the countdown overlay left over from the photo this view showed before.
            hideProgress()
            binding.run {
                // Clears the old bitmaps so the previous photo does not flash while the new one
                // loads.
                photoView.setImageBitmap(null)
                mask.setImageBitmap(null)
                photoView.visibility = View.INVISIBLE
                // The thumbnail fills the mask, and its load listener reports to onPhotoShown,
                // which counts toward starting the postponed transition.
                ImageManager.with(this@PhotoPageView).load(photo.thumbUrl).listener { this@PhotoViewerActivity.onPhotoShown(photo) }.into(mask)
                mask.visibility = VISIBLE

                // A locked photo shows the original button and stays behind the mask until an
                // unlock succeeds.
                original.visibility = if (photo.lockThumb) {
                    VISIBLE
                } else {
                    GONE
                }

                // For unlocked photos, the full image swaps in for the mask when it loads and
                // starts the countdown there. Locked photos wait for showPhotoState instead.
                ImageManager.with(this@PhotoPageView).load(photo.url).listener {
                    if (!photo.lockThumb) {
                        photoView.visibility = VISIBLE
                        mask.visibility = GONE
                        if (photo.showTime > 0) {
                            startCountdown(photo.showTime)
                        }
                    }
                }.into(photoView)

                if (photo.lockThumb) {
                    // On success, showPhotoState reveals the photo and starts its countdown.
                    ImageLockDialog.checkUnlock(context, 0, 0, photo.imageId) { success ->
                        if (success) {
                            showPhotoState()
                        }
                    }
                }
            }
        }
    }

    override fun isExitAnimationEnabled(): Boolean {
        return exitTransitionEnabled
    }

    override fun isSharedElementEnabled(): Boolean {
        return sharedElementEnabled
    }

    override fun isReturnTransitionEnabled(): Boolean {
        return returnTransitionEnabled
    }

    companion object {

        /**
         * Passes the list from launchPhotos to the new activity without putting it in the intent.
         * It holds whichever list was launched last.
         */
        private var sharedPhotos = ArrayList<Photo>()

        /**
         * Opens the viewer on one photo at index 0. The default callback ignores the result.
         */
        fun launch(
            activity: BaseActivity,
            transitionView: View,
            photo: Photo,
            refer: String,
            reenterCallback: (BaseActivity, Int, Intent?, Boolean) -> Unit = { _, _, _, _ -> },
        ) {
            launchPhotos(
                activity,
                transitionView,
                arrayListOf(photo),
                0,
                refer,
                reenterCallback
            )
        }


        fun launchPhotos(
            activity: BaseActivity,
            transitionView: View,
            photos: ArrayList<Photo>,
            position: Int,
            refer: String,
            reenterCallback: (BaseActivity, Int, Intent?, Boolean) -> Unit,
        ) {
            // Must be assigned before the activity starts, because onCreate copies it from here.
            sharedPhotos = photos
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                transitionView,
                transitionView.transitionName
            )
            val intent = Intent(activity, PhotoViewerActivity::class.java)
                .putExtra("position", position)
                .putExtra("refer", refer)
                .putExtra("transitionName", transitionView.transitionName)
            activity.startActivityForReenter(intent, options, reenterCallback)
        }
    }
}
