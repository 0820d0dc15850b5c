/*
 * Shows a member's uploaded videos in a three-column grid. The current user can add public or
 * private videos to their own list and delete them; in select mode a tap hands one video back to
 * the caller. onCreate wires the views, observes the view model's load state and video list,
 * registers the result launchers and then loads the list. Every way of adding a video (recorder,
 * system picker, VideoSelectActivity) ends the same way: the path passes isVideoValid, VideoUtils
 * reads its size, and viewModel.uploadVideo is called with a 0/1 private flag. Deletion goes from
 * the item's delete icon through the adapter callback to a confirm dialog.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.video

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.hiquan.R
import app.common.BaseAdapter
import app.base.ImageManager
import app.base.isLoading
import app.base.BaseActivity
import common.databinding.ActivityEditVideoBinding
import common.databinding.ItemEditVideoBinding
import app.dialog.MenuDialog
import app.dialog.CommonDialog
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import app.ids.ResourceUtil
import app.track.ClickTracker
import app.config.BlurHelper
import app.config.ConfigManager
import app.utils.VideoUtils
import common.viewmodel.EditVideoViewModel
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.LocalVideoBean
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import zyx.unico.sdk.widgets.videorecord.VideoRecordActivity
import zyx.unico.sdk.widgets.videoselect.VideoSelectActivity
import java.io.File

/**
 * 编辑视频页面
 *
 *
 * 1.支持展示当前用户和他人视频
 *
 */
class EditVideoActivity : BaseActivity() {
    private val binding by lazy { ActivityEditVideoBinding.inflate(layoutInflater) }
    private val viewModel: EditVideoViewModel by lazy { EditVideoViewModel() }
    private var publicVideoLauncher: ActivityResultLauncher<Intent>? = null
    private var privateVideoLauncher: ActivityResultLauncher<Intent>? = null
    private var galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * A missing extra gives 0. Every "is this my list" check compares this value with
     * Util.currentUser().id.
     */
    private val memberId by lazy { intent.getIntExtra("memberId", 0) }
    /**
     * Set by openVideoPicker before any picker opens. The recorder and gallery callbacks read it
     * later, because their results carry no such flag.
     */
    private var privateUpload = false

    @Suppress("DEPRECATION")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the recorder's result is handled here; the upload flag comes from the privateUpload
        // field set when the picker was opened.
        if (requestCode == 143) {
            VideoRecordActivity.handleResult(requestCode, resultCode, data) { videoPath: String ->
                if (isVideoValid(videoPath)) {
                    val videoBean: LocalVideoBean = VideoUtils.getVideoInfo(videoPath)
                    // The last argument is the private flag: 1 when the private button started
                    // this flow, otherwise 0.
                    viewModel.uploadVideo(videoBean.videoPath, videoBean.width, videoBean.height, if (privateUpload) 1 else 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        binding.helpView.text = "1.专享视频：用户首次点击查看后，你将获得100" + ResourceUtil.getString(R.string.coin_ml) + "奖励"

        binding.ivBack.debounceClick { finish() }
        binding.addPrivateVideoButton.debounceClick { openVideoPicker(true) }
        binding.addVideoButton.debounceClick { openVideoPicker(false) }
        binding.titleView.text = if (memberId == Util.currentUser().id) "我的视频" else "TA的视频"
        // The private-video button needs all three conditions: the user's own list, a current user
        // with gender 2, and not select mode.
        binding.addPrivateVideoButton.visibility = if (memberId == Util.currentUser().id && Util.currentUser().gender == 2 && !selectedMode) VISIBLE else GONE
        binding.addVideoButton.visibility = if ((memberId == Util.currentUser().id) && !selectedMode) VISIBLE else GONE


        // No item animator, so the full-list replace in setVideos redraws the grid without change
        // animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.adapter = adapter
        // The adapter is lazy and is created here on first use. Item taps reach
        // handleAdapterListener through this listener.
        adapter.setListener(::handleAdapterListener)
        binding.refreshLayout.setColorSchemeResources(com.hiquan.R.color.pull_refresh)
        binding.refreshLayout.setOnRefreshListener {
            refreshVideoList()
        }
        // The pull-to-refresh spinner follows the view model's load state, so it also shows during
        // the first load and during uploads or deletes that report through it.
        viewModel.loadState().observe(this) { state ->
            binding.refreshLayout.isRefreshing = isLoading(state)
        }

        viewModel.videoList().observe(this) { it ->
            if (selectedMode) {
                // In select mode only videos with videoStatus 1 are offered. Status-0 videos,
                // which show the reviewing tag, are left out.
                adapter.setVideos(it.filter { it.videoStatus == 1 })
            } else {
                adapter.setVideos(it)
            }

        }

        // Called from onCreate so that registration happens before the activity starts, as the
        // Activity Result API requires.
        registerLaunchers()

        binding.helpView.visibility = if (Util.currentUser().id != memberId) GONE else VISIBLE

        viewModel.loadVideos(memberId)
    }

    private fun handleAdapterListener(action: String, data: Any?) {
        when (action) {
            "selfSelectVideo" -> {
                // The tag can be null if the holder was never bound. In that case the tap does
                // nothing and the activity stays open.
                with(data as VideoBean?) {
                    if (this != null) {
                        // Returns the chosen VideoBean to the caller under the "video" extra, then
                        // closes.
                        setResult(
                            RESULT_OK,
                            Intent()
                                .putExtra("video", this)
                        )
                        finish()
                    }
                }
            }

            "delete" -> {
                CommonDialog.Builder(this)
                    .setMessage("确定要删除该视频吗？")
                    .setPositiveButton("删除") { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                        // Runs only after the user confirms. The cast assumes the delete icon's
                        // tag holds a bound VideoBean.
                        viewModel.deleteVideo(this, data as VideoBean)
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                    }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Lazy, so it is read on first use in onCreate, after the intent is available.
     */
    private val selectedMode by lazy {
        intent.getBooleanExtra("selectMode", false)
    }

    /**
     * Both list launchers share one contract; which one fires decides the upload flag, 0 for
     * public and 1 for private.
     */
    private fun registerLaunchers() {
        publicVideoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePublicVideoResult(result)
        }

        privateVideoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePrivateVideoResult(result)
        }

        // 相册选择 launcher
        galleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { selectedVideoUri ->
            selectedVideoUri?.let { uri ->
                val path = Util.getPathFromUri(uri, this) ?: return@registerForActivityResult
                if (isVideoValid(path)) {
                    val videoBean: LocalVideoBean = VideoUtils.getVideoInfo(path)
                    viewModel.uploadVideo(videoBean.videoPath, videoBean.width, videoBean.height, if (privateUpload) 1 else 0)
                }
            }
        }
    }

    private fun handlePublicVideoResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Paths that fail isVideoValid each show their own toast. Only the first valid one is
            // uploaded, e.g. from [short.mp4, ok.mp4] only ok.mp4 goes up.
            result.data?.getStringArrayListExtra("video_path")?.let { list: List<String> ->
                val filter = list.filter { videoPath -> isVideoValid(videoPath) }
                val videoList = filter.map { videoPath -> VideoUtils.getVideoInfo(videoPath) }
                val first = videoList.firstOrNull()
                first?.let {
                    viewModel.uploadVideo(it.videoPath, it.width, it.height, 0)
                }
            }
        }
    }

    /**
     * Mirrors handlePublicVideoResult, except that the upload flag is fixed at 1.
     */
    private fun handlePrivateVideoResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            result.data?.getStringArrayListExtra("video_path")?.let { list: List<String> ->
                val filter = list.filter { videoPath -> isVideoValid(videoPath) }
                val videoList = filter.map { videoPath -> VideoUtils.getVideoInfo(videoPath) }
                val first = videoList.firstOrNull()
                first?.let {
                    viewModel.uploadVideo(it.videoPath, it.width, it.height, 1)
                }
            }
        }
    }

    /**
     * 刷新视频列表
     */
    private fun refreshVideoList() {
        // 重新加载视频数据
        viewModel.loadVideos(memberId)
    }

    /**
     * 打开视频选择器
     */
    private fun openVideoPicker(privateUpload: Boolean) {
        // Stored even when the cap check below returns early. The next picker call overwrites it.
        this.privateUpload = privateUpload
        // The cap counts the items the adapter is showing, so a list of 20 videos blocks any
        // further add.
        if (adapter.itemCount >= 20) {
            Util.showToast("上传视频超过上限")
            return
        }

        // On these SDK levels the storage-permission path below is skipped. The user picks
        // recording or the system picker from a menu instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            MenuDialog.Builder(this)
                .addItem("拍摄视频") { dialog, which -> onRecordVideoClicked(dialog, which) }
                .addItem("系统视频") { dialog, which -> onSelectVideoClicked(dialog, which) }
                .create()
                .show()
            return
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            galleryLauncher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            return
        }

        // The older-SDK path asks for storage, audio and camera together. If any is refused, the
        // callback gets false and nothing opens.
        PermissionUtil.request(
            lifecycle,
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA
            )
        ) { sure ->
            if (!sure) return@request

            // 启动视频选择
            val selectIntent = Intent(this, VideoSelectActivity::class.java)
            selectIntent.putExtra("EXTRA_MAX_NUM", 1) // 只选择一个视频
            if (privateUpload) {
                // The choice of launcher here decides the private flag that reaches uploadVideo.
                privateVideoLauncher?.launch(selectIntent)
            } else {
                publicVideoLauncher?.launch(selectIntent)
            }
        }
    }

    /**
     * Shows its own toast on failure, so callers only need to skip the path.
     */
    private fun isVideoValid(filePath: String): Boolean {
        val file = File(filePath)
        val duration = VideoUtils.getDuration(file)
        // The config value is multiplied by 1024 to compare it with File.length() in bytes. For
        // example, 51200 becomes 52,428,800 bytes, and the toast then shows 50.
        val sizeLimit = ConfigManager.instance.getUfileVideoUploadMaxSize() * 1024L
        // Clips shorter than 3000 ms are rejected before the size check.
        if (duration < 3000) {
            Util.showToast(getString(R.string.txt_support_video_max_ten))
            return false
        }
        if (file.length() > sizeLimit) {
            val maxSizeInMB = sizeLimit / 1024 / 1024
            val message = String.format(getString(R.string.support_files_up_xxx), maxSizeInMB.toString())
            Util.showToast(message)
            return false
        }
        return true
    }

    /**
     * Public because the menu item lambdas call it. Recording starts only after both audio and
     * camera are granted.
     */
    fun onRecordVideoClicked(dialog: DialogInterface, which: Int) {
        ClickTracker.trackDialogClick(dialog, which)
        // 检查权限并打开录制界面
        PermissionUtil.request(
            lifecycle,
            arrayOf(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA
            )
        ) { shouldRequest ->
            if (shouldRequest) {
                VideoRecordActivity.start(this)
            }
        }
    }

    /**
     * The system picker needs no runtime permission, so it launches straight away with video-only
     * filtering.
     */
    fun onSelectVideoClicked(dialog: DialogInterface, which: Int) {
        ClickTracker.trackDialogClick(dialog, which)
        // 通过系统选择器选择视频
        galleryLauncher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
    }

    private val adapter by lazy { VideoListAdapter() }
    private inner class VideoListAdapter : BaseAdapter() {

        val videos: MutableList<VideoBean> = mutableListOf()

        /**
         * Replaces the whole list and notifies a full change. Callers pass the already-filtered
         * list.
         */
        fun setVideos(sourceList: List<VideoBean>) {
            videos.clear()
            videos.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return VideoViewHolder(parent, createCallback())
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VideoViewHolder) holder.bindVideo(videos[position])
        }

        override fun getItemCount(): Int = videos.size
    }

    /**
     * Each holder reads its bound VideoBean from itemView.tag, so clicks always act on the current
     * item after recycling.
     */
    private inner class VideoViewHolder(parent: ViewGroup, val callback: (String, Any?) -> Unit, val itemBinding: ItemEditVideoBinding = ItemEditVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)) : RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Rounds the thumbnail corners with a 5 dp radius and no margin.
         */
        val placeholderOptions by lazy { RoundedCornersTransformation(Util.dp2px(5), 0) }

        init {
            // Set once per holder: memberId and selectedMode never change while the activity
            // lives, so rebinding does not need to touch this.
            itemBinding.imgvDel.visibility = if (Util.currentUser().id == memberId && !selectedMode) VISIBLE else GONE

            itemBinding.imgvPic.debounceClick {
                if (selectedMode) {
                    callback("selfSelectVideo", itemView.tag)
                } else {
                    // Gives the shared-element transition a name built from this view instance's
                    // string form, which VideoViewerActivity.launch receives with the view.
                    it.transitionName = "transitionName:$it"
                    val videoBean = itemView.tag as VideoBean?
                    videoBean?.let {
                        // Type-1 videos open as a sample only when viewed on someone else's list.
                        // A null videoUrl is passed as an empty string.
                        val sample = it.type == 1 && Util.currentUser().id != memberId
                        VideoViewerActivity.launch(ViewUtils.findActivity(itemView) as BaseActivity, itemBinding.imgvPic, it.videoUrl ?: "", it.width, it.height, sample, it.id)
                    }
                }
            }
            itemBinding.imgvDel.debounceClick { callback("delete", itemView.tag) }

        }

        fun bindVideo(item: VideoBean) {
            itemView.tag = item
            val containerWidth = Util.screenWidth()
            // Each cell is a third of the screen width, e.g. 1080 px gives 360 x 360 requests.
            val imageSize = containerWidth / 3
            val placeholderRes = R.mipmap.chat_image_message_placeholder
            val layoutParams = itemBinding.imgvPic.layoutParams as ConstraintLayout.LayoutParams
            // "H,1:1" makes the height follow the width, so each thumbnail is square whatever the
            // staggered column width.
            layoutParams.dimensionRatio = "H,1:1"
            itemBinding.imgvPic.layoutParams = layoutParams

            // Someone else's type-1 video is shown only as a blurred frame, not the plain
            // thumbnail.
            if (item.type == 1 && memberId != Util.currentUser().id) {
                ImageManager
                    .with(itemBinding.imgvPic)
                    .load(item.videoUrl)
                    .size(Size(imageSize, imageSize))
                    .into { bitmap: Bitmap? ->
                        if (bitmap != null) {
                            val renderer: BlurHelper =
                                BlurHelper.create(itemBinding.imgvPic.context, 1)
                            renderer.setSize(bitmap.width, bitmap.height, 8)
                            renderer.blur(
                                bitmap,
                                16f
                            ) { blurred: Bitmap? ->
                                itemBinding.imgvPic.post {
                                    itemBinding.imgvPic.setImageBitmap(blurred)
                                }
                                renderer.release()
                            }
                        }
                    }
            } else {
                itemBinding.imgvPic.loadImage(
                    item.videoUrl,
                    placeholder = placeholderRes,
                    transformation = placeholderOptions
                )
            }

            // Viewed from one's own list, the private tag marks videos whose type is not 0. Other
            // users never see it.
            itemBinding.privateTag.visibility = if (item.type == 0 || Util.currentUser().id != memberId) GONE else VISIBLE
            itemBinding.reviewingTag.visibility = if (item.videoStatus == 0) VISIBLE else GONE
            itemBinding.coverImage.visibility = if (item.type == 1 && memberId != Util.currentUser().id) GONE else VISIBLE
            // The unlock button is shown only on someone else's type-1 videos, the same case that
            // gets the blurred image and has the cover hidden.
            itemBinding.unLockButton.visibility = if (memberId == Util.currentUser().id || item.type != 1) GONE else VISIBLE
        }
    }

    companion object {
        /**
         * A null context is ignored. memberId and selectMode become the extras that the lazy
         * fields read on first use.
         */
        fun launch(context: Context?, memberId: Int, selectMode: Boolean) {
            if (context == null) return
            context.startActivity(
                Intent(context, EditVideoActivity::class.java)
                    .putExtra("memberId", memberId)
                    .putExtra("selectMode", selectMode)
            )
        }
    }
}
