/*
 * Lets the user write a post with text plus either up to nine pictures or one video, then uploads
 * the media and publishes the post. Pictures come from the in-app selector, the system photo
 * picker or the camera, and each source clears and refills imagePaths before the adapter is
 * rebuilt from it. Videos come from the system picker, the video selector, onActivityResult or the
 * recordVideoPath observer; all but the observer pass checkVideo before videoBean is set and the
 * preview shown. Pressing save shows the loading dialog, whose dismiss listener opens
 * cancelDialog, and submitDynamic then sends pictures first, else the video, else text only. Each
 * code path that closes the loading dialog clears that listener first, so the cancel prompt
 * appears only when the user dismisses it.
 */
package zyx.unico.sdk.main.dynamic.publish

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import app.base.BaseActivity
import app.compress.CompressedFileCleaner
import app.databinding.ActivityDynamicPublishBinding
import app.dialog.MenuDialog
import app.dialog.CommonDialog
import app.dynamic.DynamicPhotoAdapter
import app.dynamic.DynamicRepository
import app.dynamic.PhotoItemTouchCallback
import app.loading.LoadingDialog
import app.config.ConfigManager
import app.utils.FileUploader
import app.utils.VideoUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.faceunity.utils.FileUtils
import com.hiquan.R
import java.io.File
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.DynamicPhotoBean
import zyx.unico.sdk.bean.DynamicVideoBean
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.main.personal.others.AlbumUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.widgets.pub.PhotoSelectActivity
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import zyx.unico.sdk.widgets.videorecord.VideoRecordActivity
import zyx.unico.sdk.widgets.videoselect.VideoSelectActivity

class DynamicPublishActivity : BaseActivity() {

    private val binding by lazy { ActivityDynamicPublishBinding.inflate(layoutInflater) }

    /**
     * The chosen video. When it is non-null, the post goes out as a video unless pictures are also
     * present, and it alone is enough to enable the save button.
     */
    private var videoBean: DynamicVideoBean? = null

    /**
     * Paths of the chosen pictures, in display order. The same list object is passed to the touch
     * callback, so every source clears and refills it in place.
     */
    val imagePaths = ArrayList<String>()
    private val photoAdapter by lazy { DynamicPhotoAdapter() }
    /**
     * System picker limited to 9 images. URIs that Util.getPathFromUri cannot turn into a path are
     * dropped, so picking 3 where one fails leaves 2. An empty or cancelled result keeps the
     * current selection untouched.
     */
    private val photoPickLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(9)) {
            if (it.isNullOrEmpty()) {
                return@registerForActivityResult
            }
            val list = it.asSequence()
                .mapNotNull { item -> Util.getPathFromUri(item, this) }
                .toList()
            imagePaths.clear()
            imagePaths.addAll(list)
            updatePhotoList(imagePaths)
        }
    }

    /**
     * Built lazily, when initView attaches it to the RecyclerView.
     */
    private val itemTouchCallback by lazy { PhotoItemTouchCallback(photoAdapter, imagePaths) }
    /**
     * Cancelable, so the user can dismiss it with back; that dismissal is what opens cancelDialog
     * through the listener set on save.
     */
    val loadingDialog by lazy { LoadingDialog.LoadingDialogBuilder(this).setCancelable(true).build() }
    /**
     * Id returned by FileUploader.upload for the upload in flight. A value of -1 means no upload
     * is held, and cancelDialog uses this to decide whether to cancel or re-show.
     */
    private var uploadTaskId = -1
    /** Set when the user cancels the upload; pictures still being compressed then go no further. */
    private var uploadCancelled = false
    /**
     * Prompt shown when the user dismisses the loading dialog mid-upload. Cancelling stops the
     * stored upload task and resets uploadTaskId to -1, or stops the compression that comes
     * before it; waiting re-shows the loading dialog only while a task id is still held.
     */
    private val cancelDialog by lazy {
        CommonDialog.Builder(this)
            .setMessage("正在上传中，你要取消上传吗？")
            .setNegativeButton("取消上传") { _, _ ->
                uploadCancelled = true
                if (uploadTaskId != -1) {
                    FileUploader.cancel(uploadTaskId)
                    uploadTaskId = -1
                }
            }
            .setPositiveButton("再等等吧") { _, _ ->
                if (uploadTaskId != -1) {
                    loadingDialog.show()
                }
            }
            .setCancelable(false)
            .create()
    }

    /**
     * Assigned in initView through registerVideoSelectLauncher, so it stays null until initView
     * runs.
     */
    var videoSelectLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * System picker for a single video. A null URI or an unresolvable path ends here silently; a
     * video that fails checkVideo gets a toast instead.
     */
    private val videoPickLauncher by lazy {
        registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri: Uri? ->
            if (uri == null) return@registerForActivityResult
            val path = Util.getPathFromUri(uri, this@DynamicPublishActivity) ?: return@registerForActivityResult
            if (checkVideo(path)){
                val bean = VideoUtils.getVideoInfo(path)
                videoBean = DynamicVideoBean(path, bean.width, bean.height, bean.duration)
                videoBean?.let { showVideoPreview(it) }
                binding.btnSave.run {
                    isEnabled = true
                    // isEnabled was just set to true, so this picks white; the same pattern recurs
                    // in every video path.
                    setTextColor(Color.parseColor(if (isEnabled) "#ffffff" else "#FFABABAB"))
                }
            }
        }
    }

    companion object {
        /**
         * Starts the screen with no extras, so it opens empty each time.
         */
        fun start(context: Context) {
            val intent = Intent(context, DynamicPublishActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initView()
    }

    override fun onBackPressed() {
        // The enabled save button doubles as a has-content flag, so back asks before throwing away
        // text, pictures or a video.
        if (binding.btnSave.isEnabled) {
            showDiscardDialog()
        } else super.onBackPressed()
    }

    /**
     * Handles VideoRecordActivity.REQUEST_CODE through VideoRecordActivity.handleResult; other
     * request codes only reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            VideoRecordActivity.REQUEST_CODE -> VideoRecordActivity.handleResult(
                requestCode,
                resultCode,
                data
            ) { t ->
                if (checkVideo(t)){
                    val bean = VideoUtils.getVideoInfo(t)
                    videoBean = DynamicVideoBean(t,bean.width,bean.height,bean.duration)
                    videoBean?.let { showVideoPreview(it) }
                    binding.btnSave.run {
                        isEnabled = true
                        setTextColor(
                            Color.parseColor(
                                if (isEnabled) {
                                    "#ffffff"
                                } else {
                                    "#FFABABAB"
                                }
                            )
                        )
                    }
                }
            }
        }
    }

    fun initView() {
        // 触发懒加载，提前注册选择器的结果回调
        photoPickLauncher.toString()
        videoPickLauncher.toString()

        binding.tvCancel.run {
            debounceClick {
                if (binding.btnSave.isEnabled) {
                    showDiscardDialog()
                } else {
                    finish()
                }
            }
        }

        // Registered during onCreate like the two lazy launchers, because AndroidX refuses to
        // register result callbacks once the activity has reached STARTED.
        videoSelectLauncher = registerVideoSelectLauncher()

        binding.recyclerView.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = null
            adapter = photoAdapter
        }

        photoAdapter.setOnItemListener(::handleAdapterListener)
        // Adds drag handling to the grid; the callback gets imagePaths together with the adapter.
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(binding.recyclerView)

        binding.editContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                val text = binding.editContent.text.toString()
                // Shows the current length over 250, so 12 characters give 12/250. The save button
                // is rechecked because text alone can enable publishing.
                binding.tvCount.text = "${text.length}/250"
                updateSaveButton()
            }
        })

        binding.btnSave.run {
            debounceClick {
                // The listener makes a user dismissal during upload open cancelDialog.
                // uploadCancelled is reset so that a cancel from an earlier attempt does not stop
                // this one.
                loadingDialog.show()
                loadingDialog.setOnDismissListener {
                    cancelDialog.show()
                }
                uploadCancelled = false
                submitDynamic()
            }
        }

        // Cleared before observing, so a path left from an earlier visit is not delivered to the
        // new observer and shown as if it had just been recorded.
        DynamicRepository.recordVideoPath().value = null
        // Videos arriving here skip checkVideo and go straight to the preview.
        DynamicRepository.recordVideoPath().observe(this) {
            if(it != null){
                val bean = VideoUtils.getVideoInfo(it)
                videoBean = DynamicVideoBean(it,bean.width,bean.height,bean.duration)
                showVideoPreview(videoBean!!)
                binding.btnSave.run {
                    isEnabled = true
                    setTextColor(
                        Color.parseColor(
                            if (isEnabled) {
                                "#ffffff"
                            } else {
                                "#FFABABAB"
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Rejects videos under 3000 ms or larger than the configured limit. The config value is
     * multiplied by 1024 to compare with the byte length, so 51200 gives 52428800 bytes, and it is
     * divided by 1024 for the message, which then shows 50. The dismiss listener is cleared first,
     * so a rejection that closes the loading dialog does not open cancelDialog.
     */
    private fun checkVideo(path: String):Boolean{
        val file = File(path)
        val duration = VideoUtils.getDuration(file)
        val maxSize = ConfigManager.instance.getUfileVideoUploadMaxSize()
        val limitBytes = maxSize * 1024
        loadingDialog.setOnDismissListener(null)
        if (duration < 3000) {
            Util.showToast(getString(R.string.txt_support_video_max_ten))
            loadingDialog.dismiss()
            if (cancelDialog.isShowing) cancelDialog.dismiss()
            return false
        }
        if (file.length() > limitBytes) {
            Util.showToast(String.format(getString(R.string.support_files_up_xxx), (maxSize / 1024).toString()))
            loadingDialog.dismiss()
            if (cancelDialog.isShowing) cancelDialog.dismiss()
            return false
        }
        return true
    }

    /**
     * Switches the screen to video mode: it shows layoutVideo, hides the picture grid, and binds
     * the delete and play buttons to this bean.
     */
    private fun showVideoPreview(dynamicVideoBean: DynamicVideoBean) {
        binding.imgvVideoDel.run {
            debounceClick {
                videoBean = null
                // Clears the shared path too, so the observer in initView does not bring the
                // deleted video back.
                DynamicRepository.recordVideoPath().value = null
                binding.layoutVideo.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
                updateSaveButton()
            }
        }
        binding.imgvPlay.run {
            debounceClick {
                // Shared-element name built from the view's string form, used for the viewer
                // transition.
                binding.imgvVideo.transitionName = "transitionName:${binding.imgvVideo}"

                // Reads the size again from the file rather than using the bean's stored width and
                // height.
                val localVideoBean = VideoUtils.getVideoInfo(dynamicVideoBean.path)
                VideoViewerActivity.launch(
                        this@DynamicPublishActivity,
                        binding.imgvVideo,
                        "file://" + dynamicVideoBean.path,
                        localVideoBean.width,
                        localVideoBean.height
                )

            }
        }

        with(binding){
            layoutVideo.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE

            val layoutParams = binding.imgvVideo.layoutParams
            // Each side is capped at 273 dp on its own. With dp2px(273) at 819, a 1080x1920 video
            // gets an 819x819 view, while a 480x270 one keeps its pixel size.
            layoutParams.width = if (dynamicVideoBean.width > Util.dp2px(273)){
                Util.dp2px(273)
            }else dynamicVideoBean.width
            layoutParams.height = if (dynamicVideoBean.height > Util.dp2px(273)) Util.dp2px(273) else dynamicVideoBean.height
            binding.imgvVideo.layoutParams = layoutParams
            Glide.with(binding.imgvVideo)
                .load("file://${dynamicVideoBean.path}")
                .apply(
                    RequestOptions().error(R.mipmap.chat_image_message_placeholder)
                        .placeholder(R.mipmap.chat_image_message_placeholder)
                )
                .into(binding.imgvVideo)
        }
    }

    /**
     * Opens AlbumUtils after the camera permission is granted. Only onFileReady is used, and its
     * single file replaces the whole picture selection.
     */
    private fun pickAlbumMedia() {
        val permissions =
            arrayOf(Manifest.permission.CAMERA)
        PermissionUtil.request(lifecycle, permissions){
            if (it) AlbumUtils.pick(2, this@DynamicPublishActivity, false, callback = object : AlbumUtils.UploadCallback {
                override fun onFileReady(file: File) {
                    val list = listOf(file.absolutePath)
                    imagePaths.clear()
                    imagePaths.addAll(list)
                    updatePhotoList(imagePaths)
                }

                override fun onUploaded(url: String) {
                }
            })
        }

    }

    /**
     * Menu used below API 33 when nothing is selected yet; it offers the in-app picture and video
     * selectors.
     */
    private fun showAddMediaDialog() {
        MenuDialog.Builder(this)
            .addItem("添加图片") { _, _ ->
                pickPhotos(false)
            }
            .addItem("添加视频") { _, _ ->
                pickVideos()
            }
            .create()
            .show()
    }

    /**
     * Menu used from API 33 on, built on the system pickers. The video entries are added only
     * while imagePaths is empty.
     */
    private fun showAddMediaDialogWithCamera() {
        val dialogBuilder = MenuDialog.Builder(this)
            .addItem("添加图片") { _, _ ->
                pickPhotos(true)
            }
            .addItem("拍摄照片") { _, _ ->
                PermissionUtil.request(
                    lifecycle,
                    arrayOf(Manifest.permission.CAMERA)
                ) {
                    // The camera permission is requested here and again inside pickAlbumMedia.
                    if (it) pickAlbumMedia()
                }
            }

        if (imagePaths.isEmpty()){
            dialogBuilder
                .addItem("拍摄视频") { _, _ ->
                    PermissionUtil.request(
                        lifecycle,
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        if (it) VideoRecordActivity.start(this)
                    }
                }
                .addItem("添加视频") { _, _ -> pickVideos(true) }
        }
        dialogBuilder
            .create()
            .show()
    }

    /**
     * true uses photoPickLauncher with images only and asks for no permission. false opens
     * PhotoSelectActivity for up to 9 pictures after the storage and camera permissions are
     * granted. Both replace the current selection.
     */
    private fun pickPhotos(useSystemPicker: Boolean = false) {
        if (useSystemPicker) {
            photoPickLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
            return
        }

        PermissionUtil.request(
            lifecycle,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            if (it) {
                PhotoSelectActivity.start(this, 9) { paths ->
                    imagePaths.clear()
                    imagePaths.addAll(paths)
                    updatePhotoList(imagePaths)
                }
            }
        }
    }

    /**
     * true uses videoPickLauncher. false opens VideoSelectActivity limited to one video, and its
     * result lands in registerVideoSelectLauncher.
     */
    private fun pickVideos(useSystemPicker: Boolean = false) {
        if (useSystemPicker) {
            videoPickLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.VideoOnly
                )
            )
            return
        }
        PermissionUtil.request(lifecycle, arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA)) {
            if (it) {
                val intent = Intent(this, VideoSelectActivity::class.java)
                intent.putExtra("EXTRA_MAX_NUM", 1)
                videoSelectLauncher?.launch(intent)
            }
        }
    }

    /**
     * Only the positive button finishes; the negative one just closes the dialog.
     */
    private fun showDiscardDialog() {
        CommonDialog.Builder(this)
            .setTitle("你要放弃发布吗？")
            .setNegativeButton("继续编辑") { _, _ -> }
            .setPositiveButton("放弃") { _, _ ->
                finish()
            }
            .create()
            .show()
    }

    /**
     * Enables save from the picture count alone, without looking at text or video, then rebuilds
     * the adapter data. Each entry gets type 101, the value showPhotoPreview filters on.
     */
    private fun updatePhotoList(paths: List<String>) {
        binding.btnSave.isEnabled = paths.isNotEmpty()
        binding.btnSave.setTextColor(Color.parseColor(if (paths.isNotEmpty()) "#ffffff" else "#FFABABAB"))
        val list = paths.mapTo(ArrayList()) { DynamicPhotoBean(it, 101, true) }
        photoAdapter.setDataList(list)
    }

    /**
     * The clicked view carries its bean in its tag. If it does not, indexOf receives null and the
     * start index is -1.
     */
    private fun showPhotoPreview(view: View) {
        val bean = view.tag as? DynamicPhotoBean
        view.transitionName = "transition$view"

        val photoList = photoAdapter
            .getDataList()
            .filter { it.type == 101 }
            .mapTo(ArrayList()) { Photo(it.path ?: "", it.path ?: "", 0, false, 0) }

        // The viewer reports the position it closed on. The callback moves the shared-element name
        // to that item, so the return animation lands on the picture last shown rather than on the
        // one first clicked.
        PhotoViewerActivity
            .launchPhotos(
                this,
                view,
                photoList,
                photoAdapter.getDataList().indexOf(bean),
                "dynamicPublish"
            ) { activity, positionMutable, data, isDataChanged ->
                val position = data?.getIntExtra("position", -1) ?: -1
                // Without a position, the transition is left as it is.
                if (position == -1) return@launchPhotos

                activity.postponeEnterTransition()

                // 找到返回位置对应的条目视图
                val targetView: View? =
                    binding.recyclerView.findViewHolderForAdapterPosition(position)?.itemView

                // The target item may be off screen with no view holder; in that case the clicked
                // view keeps the name.
                if (targetView != null) {
                    // 把过渡名称交给该条目视图

                    val tempName = view.transitionName
                    view.transitionName = null
                    targetView.transitionName = tempName

                    // 延时后清除条目视图的过渡名称
                    targetView.postDelayed({
                        targetView.transitionName = null
                    }, 800)
                }

                activity.startPostponedEnterTransition()
            }

    }

    /**
     * Stops after the first match, so the list is not changed again while the for loop still
     * iterates it. With duplicate paths, only one entry is removed from imagePaths.
     */
    private fun removePhoto(bean: DynamicPhotoBean) {
        for (path in imagePaths) {
            if (path == bean.path) {
                imagePaths.remove(path)
                break
            }
        }
        photoAdapter.removeItem(bean)
        updateSaveButton()
    }

    private fun handleAdapterListener(event: String, value: Any?) {
        // Events come from the adapter by name. From API 33 on, the add tile always opens the menu
        // with the photo-taking entry. Below that, existing pictures skip the menu and go straight
        // to the picture selector, and an empty selection offers pictures or video.
        when (event) {
            "ITEM_PHOTO_CLICK" -> showPhotoPreview(value as View)
            "ITEM_ADD_CLICK" -> {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ){
                    showAddMediaDialogWithCamera()
                }else if (imagePaths.isNotEmpty()) {
                    pickPhotos()
                } else {
                    showAddMediaDialog()
                }
            }

            "ITEM_PHOTO_DEL" -> removePhoto(value as DynamicPhotoBean)
        }
    }

    private fun updateSaveButton() {
        // Save is enabled when pictures, text or a video is present. The update is posted to the
        // UI thread, so callers need not be on it.
        runOnUiThread {
            binding.btnSave.run {
                isEnabled = imagePaths.isNotEmpty() || binding.editContent.text.isNotEmpty() || videoBean != null
                setTextColor(Color.parseColor(if (isEnabled) "#ffffff" else "#FFABABAB"))
            }
        }
    }

    /**
     * Reads the first entry of the video_path list. A null list or a non-OK result leaves the
     * current video as it is.
     */
    private fun registerVideoSelectLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            if (result.resultCode == RESULT_OK && data != null) {
                val videoPaths = data.getStringArrayListExtra("video_path")
                if (videoPaths != null) {
                    if (checkVideo(videoPaths[0])){
                        val bean = VideoUtils.getVideoInfo(videoPaths[0])
                        videoBean = DynamicVideoBean(videoPaths[0],bean.width,bean.height,bean.duration)
                        videoBean?.let { showVideoPreview(it) }
                        binding.btnSave.run {
                            isEnabled = true
                            setTextColor(
                                Color.parseColor(
                                    if (isEnabled) {
                                        "#ffffff"
                                    } else {
                                        "#FFABABAB"
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Compresses the pictures one at a time through nested callbacks, then uploads all compressed
     * files in one task. It calls back with one entry per picture, as url#width#height. list must
     * not be empty, because list[0] is read at the start; submitDynamic calls it only with a
     * non-empty imagePaths.
     */
    private fun uploadImages(list: List<String>, callback: (List<String>) -> Unit) {
        val uploadUrls = ArrayList<String>()
        val compressedList = ArrayList<String>()
        var index = 0

        // 逐张压缩，全部压缩完成后一起上传
        fun compressNext(path: String) {
            Util.compressImage(path) { compressedPath ->
                if (uploadCancelled) return@compressImage CompressedFileCleaner.clean(compressedList + listOfNotNull(compressedPath))
                // A failed compression stops the chain with a toast. The listener is cleared so
                // that this close does not open cancelDialog.
                if (compressedPath == null) {
                    Util.showToast("上传失败，请稍后再试")
                    loadingDialog.setOnDismissListener(null)
                    loadingDialog.dismiss()
                    return@compressImage
                }
                compressedList.add(compressedPath)
                // With 3 pictures: after the first, index becomes 1 and list[1] is compressed;
                // after the third, index becomes 3, which is past 2, so the upload starts.
                if (++index <= list.size - 1) {
                    compressNext(list[index])
                } else {
                    // Storing the id here is what lets cancelDialog stop the upload once
                    // compression is over.
                    uploadTaskId = FileUploader.upload(*compressedList.toTypedArray()) { status, _, _, remoteUrls ->
                        when (status) {
                            FileUploader.Status.SUCCESS -> {
                                // Pairs each compressed file with the URL at the same index and
                                // appends its measured size. A picture whose size cannot be read
                                // is dropped with a toast, so the result can be shorter than the
                                // input.
                                for (i in 0 until compressedList.size) {
                                    try {
                                        val size = Util.getImageSize(compressedList[i])
                                        uploadUrls.add(remoteUrls[i] + "#" + size.width + "#" + size.height)
                                    } catch (t: Throwable) {
                                        Util.showToast("图片处理失败[142]")
                                    }
                                }
                                callback(uploadUrls)
                                // The compressed copies are deleted after the callback has been
                                // handed the URLs.
                                CompressedFileCleaner.clean(compressedList)
                            }

                            FileUploader.Status.FAILED -> {
                                Util.showToast("网络不佳，请稍后再试")
                                dismissLoading()
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
        compressNext(list[index])
    }

    private fun submitDynamic() {
        // 2 is the text-only type; it becomes 0 for pictures or 1 for video. Pictures take
        // priority when both pictures and a video are set.
        var dynamicType = 2

        if (imagePaths.isNotEmpty()) {
            dynamicType = 0
            uploadImages(imagePaths) {
                val list = Util.join(it, ",")
                // Publishing is posted to the UI thread, since it reads the edit text and ends in
                // dialog changes.
                runOnUiThread {
                    DynamicRepository.publish(this, dynamicType, binding.editContent.text.toString(), list) { code ->
                        onPublishResult(code)
                    }
                }
            }
        }else {
            val bean = videoBean
            if (bean != null) {
                dynamicType = 1
                compressAndUpload(bean.path) {
                    runOnUiThread {
                        // The first URL is read as the cover and the second as the video, in the
                        // order compressAndUpload adds them. Both get the bean's width and height
                        // appended.
                        val coverUrl = it[0] + "#" + bean.width + "#" + bean.height
                        val videoUrl = it[1] + "#" + bean.width + "#" + bean.height
                        DynamicRepository
                                .publishVideo(
                                        this,
                                        dynamicType,
                                        binding.editContent.text.toString(),
                                        "",
                                        videoUrl,
                                        coverUrl
                                ) { code -> onPublishResult(code) }
                    }
                }
            } else{
                // Text-only post, with no upload step.
                DynamicRepository
                    .publish(
                        this,
                        dynamicType,
                        binding.editContent.text.toString()
                    ) { onPublishResult(it) }
            }
        }
    }

    /**
     * Closes the loading dialog on any result. Only code 0 shows the success toast and leaves the
     * screen, so any other code keeps the draft for another try.
     */
    private fun onPublishResult(code: Int){
        dismissLoading()
        if (code == 0) {
            Util.showToast("动态发布成功，审核通过后可见")
            finish()
        }
    }

    /**
     * Grabs a frame from the video and saves it as a temporary image to serve as the cover, then
     * uploads cover and video as they are in one task. The task id is stored for cancelDialog, and
     * on success the remote URLs are passed on unchanged.
     */
    private fun compressAndUpload(path: String, callback: (List<String>) -> Unit) {
        val coverPath: String = FileUtils.saveTempBitmap(VideoUtils.getFrameBitmap(path), FileUtils.getSavePathFile(this))
        val arrayList = ArrayList<String>()
        arrayList.add(coverPath)
        arrayList.add(path)
        uploadTaskId = FileUploader.upload(*arrayList.toTypedArray()) { status, _, _, remoteUrls ->
            when (status) {
                FileUploader.Status.SUCCESS -> callback(remoteUrls)
                FileUploader.Status.FAILED -> {
                    Util.showToast("网络不佳，请稍后再试")
                    dismissLoading()
                }

                else -> {}
            }
        }
    }

    /**
     * Clears the dismiss listener before dismissing, so closing the loading dialog here does not
     * open cancelDialog; it also closes cancelDialog if it is showing. The dismissals are posted
     * to the UI thread because upload callbacks call this.
     */
    private fun dismissLoading() {
        loadingDialog.setOnDismissListener(null)
        runOnUiThread {
            loadingDialog.dismiss()
            if (cancelDialog.isShowing) cancelDialog.dismiss()
        }
    }
}
