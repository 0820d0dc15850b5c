/*
 * Shows one video full-screen as the target of a shared-element scene transition, opened through
 * launch, which puts the transition name, URL, size, lock flag and video id into the Intent.
 * onCreate postpones the enter transition and gives the root the incoming transition name. It then
 * either resumes the transition after the first pre-draw or, with no URL, finishes at once. For a
 * locked video the player is only prepared and covered by a blurred copy of the video with a lock
 * button. Each unlock check that reports success calls hideOverlays to reveal and unlock the
 * player.
 */
package zyx.unico.sdk.widgets.pub

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import app.base.BaseActivity
import app.base.ImageManager
import app.base.ThemeSettings
import app.call.CallState
import app.config.BlurHelper
import app.databinding.VideoViewerBinding
import app.lock.ImageLockDialog
import app.track.ClickTracker
import androidx.core.app.ActivityOptionsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zyx.unico.sdk.tools.Util

class VideoViewerActivity : BaseActivity() {
    private val binding: VideoViewerBinding by lazy { VideoViewerBinding.inflate(LayoutInflater.from(this)) }

    override val transitionEnabled: Boolean = true
    override var statusBarHidden: Boolean = false
    override var navBarTranslucent: Boolean = false
    override fun onBackPressed() {
        // The broadcast goes out at once through the app-wide LocalBroadcastManager, so receivers
        // hear it before the posted back handling runs.
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(Intent("transitionEnd"))
        // Back handling is deferred to the next main-loop turn; any throwable from the back press
        // is printed instead of crashing.
        Handler(Looper.getMainLooper()).post {
            try {
                super.onBackPressed()
            } catch (error: Throwable) {
                error.printStackTrace()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Util.parseColor("#01000000")
        // The divider colour is set only on API 28 and later, where that window property exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) window.navigationBarDividerColor = Util.parseColor("#01000000")
        // FLAG_SECURE blocks screenshots and screen recording of this window whenever theme
        // settings disallow them.
        if (ThemeSettings.isScreenshotAllowed().not()) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The transition stays held until scheduleEnterTransition or the no-URL branch starts it;
        // every path out of onCreate must release it.
        postponeEnterTransition()
        setContentView(binding.root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // This name must equal the one passed to makeSceneTransitionAnimation in launch so the
        // shared element maps onto the root.
        binding.root.transitionName = intent.getStringExtra("transitionName")
        binding.root.setOnClickListener {
            ClickTracker.trackClick(it)
            onBackPressed()
        }

        val videoUrl = intent.getStringExtra("videoUrl")
        if (videoUrl == null) {
            // Starting the postponed transition before finishing keeps the exit from waiting on a
            // transition that was never released.
            startPostponedEnterTransition()
            supportFinishAfterTransition()
            return
        } else scheduleEnterTransition(binding.root)
        binding.videoView.apply {
            setMute(CallState.isMuted())
            // The mute state is read again from CallState each time its status info emits,
            // observed with this activity as lifecycle owner.
            CallState.statusInfo().observe(this@VideoViewerActivity) { setMute(CallState.isMuted()) }
            if (intent.getBooleanExtra("lockThumb", false)) {
                val videoId = intent.getIntExtra("videoId", 0)
                // In the locked branch the video is only prepared; play is called only in the
                // unlocked branch.
                prepare(videoUrl)
                binding.mask.setVisibility(View.VISIBLE)
                binding.lockButton.setVisibility(View.VISIBLE)
                binding.lockButton.setOnClickListener {
                    ClickTracker.trackClick(it)
                    ImageLockDialog.checkUnlock(
                        this@VideoViewerActivity
                        , 1
                        , 1
                        , videoId
                    ) { if (it) hideOverlays() }
                }
                ImageManager.with(binding.mask)
                    .load(videoUrl)
                    .into {
                        if (it != null) {
                            // The blur helper is sized to the loaded bitmap and is released inside
                            // the blur callback once the result is handed to the mask.
                            val blurConfig = BlurHelper.create(this@VideoViewerActivity, 1).apply {
                                setSize(it.width, it.height, 8)
                            }
                            blurConfig.blur(it, 16f) {
                                // Posting to the mask applies the blurred bitmap on the view's UI
                                // thread, whatever thread the callback runs on.
                                binding.mask.post { binding.mask.setImageBitmap(it) }
                                blurConfig.release()
                            }
                        }
                    }
                ImageLockDialog.checkUnlock(
                    this@VideoViewerActivity
                    , 0
                    , 1
                    , videoId
                ) { if (it) hideOverlays() }
            } else {
                play(videoUrl)
            }
        }
    }

    /**
     * This can run from either unlock check, whichever reports success.
     */
    private fun hideOverlays() {
        binding.lockButton.setVisibility(View.GONE)
        binding.mask.setVisibility(View.GONE)
        binding.videoView.unlock()
    }

    /**
     * 调度等待着的转场动画，在监听到视图树初始化完成后，再等待一点时间
     */
    private fun scheduleEnterTransition(view: View) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                // The listener removes itself so this runs once, after the first pre-draw;
                // returning true lets that frame draw.
                binding.root.postDelayed({ startPostponedEnterTransition() }, 160)
                return true
            }
        })
    }

    companion object {
        fun launch(
            activity: BaseActivity
            , transitionView: View
            , videoUrl: String
            , width: Int
            , height: Int
            , lockThumb: Boolean = false
            , videoId: Int = 0
            , reenterCallback: (activity: BaseActivity, requestCode: Int, resultData: Intent?, backWithAnim: Boolean) -> Unit = { _, _, _, _ -> }
        ) {
            // The shared element is transitionView under its own transitionName, the same string
            // sent as the transitionName extra.
            val scene = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transitionView.transitionName)
            activity.startActivityForReenter(
                Intent(activity, VideoViewerActivity::class.java)
                    .putExtra("transitionName", transitionView.transitionName)
                    .putExtra("videoUrl", videoUrl)
                    .putExtra("width", width)
                    .putExtra("height", height)
                    .putExtra("videoId", videoId)
                    .putExtra("lockThumb", lockThumb)
                , scene
                , reenterCallback
            )
        }
    }
}
