/*
 * Lets the user pick one local video, check it, preview it and submit it through VideoViewModel,
 * next to the video the view model already holds. A video can come from four sources: the in-app
 * selector page on API 32 and below, or, on newer versions, a dialog offering recording or the
 * system photo picker, plus paths posted to VideoPathHolder. Every source first runs isVideoValid,
 * then stores the video in pendingVideo and calls updateUi. updateUi shows pendingVideo first,
 * then selectedVideo (fed by viewModel.videoBean), and otherwise an empty state. An emission of
 * viewModel.state clears pendingVideo.
 */
package zyx.unico.sdk.main.personal.covervideo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.base.BaseActivity
import app.base.LoadState
import app.base.isLoading
import app.call.CallState
import app.databinding.ActivityFemaleVideoBinding
import app.dialog.MenuDialog
import app.config.ConfigManager
import app.utils.VideoUtils
import app.room.RoomState
import app.track.ClickTracker
import app.videopath.VideoPathHolder
import app.viewmodel.VideoViewModel
import com.hiquan.R
import java.io.File
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import zyx.unico.sdk.widgets.videorecord.VideoRecordActivity
import zyx.unico.sdk.widgets.videoselect.VideoSelectActivity

/**
 * Holds two video slots: pendingVideo, a local file not yet uploaded, and selectedVideo, the one
 * the view model reports; the UI and the confirm button change behaviour depending on which slot
 * is filled.
 */
class FemaleVideoActivity : BaseActivity() {

    // 待提交的本地视频
    private var pendingVideo: VideoBean? = null
    /**
     * Both launchers stay null until registerLaunchers runs in onCreate; the calls use ?.launch,
     * so calling them before that does nothing.
     */
    private var videoPickerLauncher: ActivityResultLauncher<Intent>? = null
    private var galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    /** Launchers 初始化代码. */
    private fun registerLaunchers() {
        // 视频选择页面的启动与结果返回
        videoPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onVideoSelectResult(result)
        }

        // 系统相册视频选择
        galleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            onGalleryUriResult(uri)
        }
    }

    /** 视频选择页面, 返回数据处理
     *
     * 取 "video_path" 列表中的第一个路径. */
    private fun onVideoSelectResult(result: ActivityResult) {
        // Anything but RESULT_OK, a missing extra or a null list is ignored; the video's
        // dimensions are read before validation and are used only if it passes.
        if (result.resultCode == RESULT_OK) result.data?.getStringArrayListExtra("video_path")?.first()?.let { path ->
            val videoInfo = VideoUtils.getVideoInfo(path)

            // An invalid file leaves the current pendingVideo and the UI unchanged; isVideoValid
            // has already shown the reason as a toast.
            if (isVideoValid(path)) {
                pendingVideo = VideoBean(videoUrl = path, width = videoInfo.width, height = videoInfo.height)
                updateUi()
            }
        }
    }

    /** 系统相册选择视频返回的回调
     *
     * Uri 转换为文件路径后处理, 转换失败则忽略. */
    private fun onGalleryUriResult(uri: Uri?) {
        if (uri != null) {
            val path = Util.getPathFromUri(uri, this) ?: return

            val videoInfo = VideoUtils.getVideoInfo(path)

            if (isVideoValid(path)) {
                pendingVideo = VideoBean(videoUrl = path, width = videoInfo.width, height = videoInfo.height)
                updateUi()
            }
        }
    }

    /** 触发文件选择 start */
    private fun pickVideo() {
        // Picking a video requires realPersonStatus == 2 (a verified real person); any other value
        // shows a tip and stops.
        if (Util.currentUser().realPersonStatus != 2) {
            Util.showToast(R.string.tip_real_person_auth)
            return
        }
        // S_V2 is API 32, so API 33 and above use the dialog and the system photo picker, which
        // need no storage permission; older versions request storage, audio and camera permissions
        // and open VideoSelectActivity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            showPickDialog()
        } else {
            PermissionUtil.request(
                lifecycle,
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA")
            ) { granted ->
                if (granted) {
                    // EXTRA_MAX_NUM of 1 matches onVideoSelectResult, which reads only one path
                    // from the result.
                    val intent = Intent(this, VideoSelectActivity::class.java).putExtra("EXTRA_MAX_NUM", 1)
                    // The result comes back through onVideoSelectResult; a denied permission ends
                    // the flow silently.
                    videoPickerLauncher?.launch(intent)
                }
            }
        }
    }
    /** 触发文件选择 end */

    /** 拍摄或从相册选择 start */
    private fun showPickDialog() {
        MenuDialog.Builder(this)
            .addItem("拍摄视频") { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                // Recording starts only when both audio and camera permissions are granted; a
                // denial just closes the flow.
                PermissionUtil.request(lifecycle, arrayOf("android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
                    if (it) VideoRecordActivity.start(this)
                }
            }
            .addItem("添加视频") { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                // VideoOnly limits the picker to videos; the chosen Uri, or null if cancelled,
                // goes to onGalleryUriResult.
                galleryLauncher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            }
            .create().show()
    }

    /**
     * This is the platform result callback, separate from the two registered launchers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 143 is handled here. VideoRecordActivity.handleResult passes the recorded
        // file path to the callback.
        when (requestCode) {
            // 视频录制返回
            143 -> {
                // The path passed to the callback goes through the same checks and state update as
                // the other sources.
                VideoRecordActivity.handleResult(requestCode, resultCode, data) { path ->
                    val videoInfo = VideoUtils.getVideoInfo(path)

                    if (isVideoValid(path)) {
                        pendingVideo = VideoBean(videoUrl = path, width = videoInfo.width, height = videoInfo.height)
                        updateUi()
                    }
                }
            }
        }
    }

    /**
     * Returns true only if the file passes both checks, in order: at least 3 s long, then no
     * larger than the configured limit. The first failure shows a toast and returns false, so a
     * file that fails both only reports the duration problem.
     */
    private fun isVideoValid(path: String): Boolean {
        val file = File(path)
        val videoTime = VideoUtils.getDuration(file)
        val videoSize = file.length()
        val maxSize = ConfigManager.instance.getUfileVideoUploadMaxSize()
        // File.length() is in bytes, so the configured value is scaled by 1024 before comparing;
        // e.g. a config value of 51200 gives a limit of 52,428,800 bytes.
        val supportSize = maxSize * 1024
        // getDuration is compared in milliseconds here; e.g. a 2,500 ms clip fails, and a 3,000 ms
        // clip passes.
        if (videoTime < 3 * 1000) {
            Util.showToast(getString(R.string.txt_support_video_max_ten))
            return false
        }
        if (videoSize > supportSize) {
            // The toast shows the config value divided by 1024 again; with 51200 it shows 50.
            // Integer division drops any remainder.
            val supportFiles = maxSize / 1024
            Util.showToast(String.format(getString(R.string.support_files_up_xxx), supportFiles.toString()))
            return false
        }
        return true
    }
    /** 拍摄或从相册选择 end */

    /** ViewModel 初始化代码. */
    private val viewModel: VideoViewModel by viewModels()

    /**
     * Inflated lazily on its first use, which is setContentView in onCreate, so every view
     * reference after that shares this one binding.
     */
    private val binding by lazy { ActivityFemaleVideoBinding.inflate(layoutInflater) }

    // 三等分的条目宽度: 屏幕宽度减去四个 16dp 间距
    private val itemSize by lazy { (Util.screenWidth() - Util.dp2px(16) * 4) / 3 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        with(ViewUtils) {
            // Each sample pair uses its second URL as the thumbnail and its first as the video to
            // play; indices 0 to 2 require videoSamples to keep at least three entries.
            binding.tip1Icon.loadImage(videoSamples[0].second)
            binding.tip2Icon.loadImage(videoSamples[1].second)
            binding.tip3Icon.loadImage(videoSamples[2].second)
            binding.tip1Icon.debounceClick { VideoViewerActivity.launch(this@FemaleVideoActivity, binding.tip1Icon, videoSamples[0].first, 1080, 1920) }
            binding.tip2Icon.debounceClick { VideoViewerActivity.launch(this@FemaleVideoActivity, binding.tip2Icon, videoSamples[1].first, 1080, 1920) }
            binding.tip3Icon.debounceClick { VideoViewerActivity.launch(this@FemaleVideoActivity, binding.tip3Icon, videoSamples[2].first, 1080, 1920) }
        }

        // 预览点击
        binding.contentImage.setOnClickListener { onPreviewClicked(it) }

        with(ViewUtils) {
            // 删除按钮点击
            binding.contentDel.debounceClick {
                pendingVideo = null
                updateUi()
            }

            // 确认按钮点击
            binding.confirm.debounceClick {
                // The visible loading view doubles as an in-flight flag, driven by the loadState
                // observer below, so taps during an upload are ignored.
                if (binding.loading.visibility != View.VISIBLE) {
                    // With a pending video the button submits it; with none it starts the pick
                    // flow instead, although updateUi disables the button when nothing is selected
                    // and when selectedVideo has status 0.
                    pendingVideo?.let {
                        // 提交上传
                        viewModel.upload(it.videoUrl!!, it.width, it.height)
                    } ?: run {
                        // 选择视频
                        pickVideo()
                    }
                }
            }
        }

        // 状态监听
        viewModel.state.observe(this) { onVideoReset(it) }
        // The loading overlay follows loadState; it is what makes the confirm button ignore taps
        // while busy.
        viewModel.loadState.observe(this) { binding.loading.visibility = if (isLoading(it)) View.VISIBLE else View.GONE }
        // The initial overlay stays visible for every value other than SUCCESS, null included.
        viewModel.initState.observe(this) { binding.initLoading.visibility = if (it != LoadState.SUCCESS) View.VISIBLE else View.GONE }

        // Clearing the value before observing stops LiveData from delivering a stale path left by
        // an earlier screen when the observer attaches.
        VideoPathHolder.pendingPath.value = null
        VideoPathHolder.pendingPath.observe(this) { path ->
            if (path != null) {
                // Here validation runs before the dimensions are read, so invalid files are never
                // probed for size.
                if (isVideoValid(path)) {
                    val videoInfo = VideoUtils.getVideoInfo(path)
                    pendingVideo = VideoBean(videoUrl = path, width = videoInfo.width, height = videoInfo.height)
                    updateUi()
                }

                // Resetting after handling makes each posted path apply once, whether or not it
                // passed validation.
                VideoPathHolder.pendingPath.value = null
            }
        }

        viewModel.videoBean.observe(this) {
            // Setting selectedVideo does not touch pendingVideo, so a local unsubmitted video
            // stays on screen over the view model's video.
            selectedVideo = it
            updateUi()
        }

        // Registration happens in onCreate because activity result launchers must be registered
        // before the activity reaches STARTED.
        registerLaunchers()
        // Called after all observers are attached, so every state the view model emits during
        // setup is reflected in the UI.
        viewModel.init()
    }

    // 预览点击事件
    private fun onPreviewClicked(view: View) {
        ClickTracker.trackClick(view)
        // Copying the mutable fields into locals allows smart casts and keeps one consistent
        // snapshot for the branch.
        val pending = pendingVideo
        val selected = selectedVideo

        // Same priority as updateUi: the pending local video first, then the view model's video,
        // and only with neither does a tap open the picker.
        if (pending != null) {
            VideoViewerActivity.launch(this, binding.contentImage, pending.videoUrl!!, pending.width, pending.height)
        } else if (selected != null) {
            VideoViewerActivity.launch(this, binding.contentImage, selected.videoUrl!!, selected.width, selected.height)
        } else {
            pickVideo()
        }
    }

    // 当前展示的视频
    private var selectedVideo: VideoBean? = null
    /**
     * The argument is ignored; any emission drops the pending local video and redraws from
     * selectedVideo.
     */
    private fun onVideoReset(videoBean: Any?) {
        pendingVideo = null
        updateUi()
    }

    /** 界面重置. */
    private fun updateUi() {
        val pending = pendingVideo
        val selected = selectedVideo

        // Pending video: submit enabled, delete button shown, and no status label.
        if (pending != null) {
            binding.confirm.setText(R.string.submit_video)
            binding.confirm.isEnabled = true
            binding.confirm.setBackgroundResource(R.drawable.ripple_red_button)
            binding.confirm.setTextColor(Color.WHITE)
            binding.contentEmpty.visibility = View.GONE
            binding.contentDel.visibility = View.VISIBLE
            binding.contentPlayIcon.visibility = View.VISIBLE
            binding.contentState.visibility = View.GONE
            with(ViewUtils) { binding.contentImage.loadImage(pending.videoUrl) }
        }
        else if (selected == null) {
            binding.contentEmpty.visibility = View.VISIBLE
            binding.confirm.setText(R.string.submit_video)
            binding.confirm.isEnabled = false
            binding.confirm.setBackgroundResource(R.drawable.shape_login_button_disable)
            binding.confirm.setTextColor(0xFF939393.toInt())
            binding.contentEmpty.visibility = View.VISIBLE
            binding.contentDel.visibility = View.GONE
            binding.contentPlayIcon.visibility = View.GONE
            binding.contentState.visibility = View.GONE
            binding.contentImage.setImageResource(R.color.transparent)
        }
        else {
            // Only statuses 0, 1 and 2 are handled; any other value leaves the views as they were
            // last drawn.
            when (selected.videoStatus) {
                // Status 0 disables the button and shows the label with video_status_checking.
                0 -> {
                    binding.confirm.setText(R.string.submit_upload)
                    binding.confirm.isEnabled = false
                    binding.confirm.setBackgroundResource(R.drawable.shape_login_button_disable)
                    binding.confirm.setTextColor(0xFF939393.toInt())
                    binding.contentEmpty.visibility = View.GONE
                    binding.contentDel.visibility = View.GONE
                    binding.contentPlayIcon.visibility = View.VISIBLE
                    binding.contentState.visibility = View.VISIBLE
                    binding.contentState.setText(R.string.video_status_checking)
                    with(ViewUtils) { binding.contentImage.loadImage(selected.videoUrl) }
                }

                // Status 1 enables the button and hides the status label.
                1 -> {
                    binding.confirm.setText(R.string.submit_upload)
                    binding.confirm.isEnabled = true
                    binding.confirm.setBackgroundResource(R.drawable.ripple_red_button)
                    binding.confirm.setTextColor(Color.WHITE)
                    binding.contentEmpty.visibility = View.GONE
                    binding.contentDel.visibility = View.GONE
                    binding.contentPlayIcon.visibility = View.VISIBLE
                    binding.contentState.visibility = View.GONE
                    with(ViewUtils) { binding.contentImage.loadImage(selected.videoUrl) }
                }

                // Status 2 keeps the button enabled and shows the label with video_status_fail.
                2 -> {
                    binding.confirm.setText(R.string.submit_upload)
                    binding.confirm.isEnabled = true
                    binding.confirm.setBackgroundResource(R.drawable.ripple_red_button)
                    binding.confirm.setTextColor(Color.WHITE)
                    binding.contentEmpty.visibility = View.GONE
                    binding.contentDel.visibility = View.GONE
                    binding.contentPlayIcon.visibility = View.VISIBLE
                    binding.contentState.visibility = View.VISIBLE
                    binding.contentState.setText(R.string.video_status_fail)
                    with(ViewUtils) { binding.contentImage.loadImage(selected.videoUrl) }
                }
            }
        }
    }

    companion object {
        fun start(context: Context) {
            // The screen opens only when neither a call nor a room is active; the call check runs
            // first, so it decides which toast is shown when both are active.
            when {
                CallState.isInCall() -> Util.showToast("您正在通话中...")
                RoomState.isInRoom() -> Util.showToast("您正在房间内...")
                else -> {
                    context.startActivity(Intent(context, FemaleVideoActivity::class.java))
                }
            }
        }

        // 示例视频
        val videoSamples = listOf(
            "https://static.cdn.example/video_demo_1.mp4" to "https://static.cdn.example/video_demo_1.mp4",
            "https://static.cdn.example/video_demo_2.mp4" to "https://static.cdn.example/video_demo_2.mp4",
            "https://static.cdn.example/video_demo_3.mp4" to "https://static.cdn.example/video_demo_3.mp4",
        )
    }
}
