/*
 * Lets the user pick videos already on the device, or record a new one, and returns the chosen
 * file paths in a "video_path" string-list extra. onCreate builds the views. That starts a
 * background MediaStore query whose results are posted to the main thread and appended to the "all
 * videos" album and the grid adapter. The adapter owns the checked paths, which the save button
 * returns. The header cell starts recording after call, room and permission checks, and a finished
 * recording is returned on its own through onActivityResult.
 */
package zyx.unico.sdk.widgets.videoselect

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.album.VideoAlbum
import app.base.BaseActivity
import app.call.CallState
import app.databinding.ActivityVideoSelectBinding
import app.navigation.BackPressInterceptor
import app.room.RoomState
import app.ui.RecordedVideoCache
import app.video.VideoCache
import com.hiquan.R
import java.io.File
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.VideoChild
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.videorecord.VideoRecordActivity

/**
 * 视频选择器
 */
class VideoSelectActivity : BaseActivity() {
    private val binding by lazy { ActivityVideoSelectBinding.inflate(layoutInflater) }
    /**
     * Upper bound on checked videos, handed to the adapter; it is 100 when the caller supplies no
     * "EXTRA_MAX_NUM" extra.
     */
    private val maxNum by lazy { intent.getIntExtra("EXTRA_MAX_NUM", 100) }

    private val adapter by lazy { VideoSelectAdapter(maxNum) }

    private val albums = arrayListOf<VideoAlbum>()
    private var allAlbum = VideoAlbum()
    private var currentAlbum = VideoAlbum()
    /**
     * Kept across recreation under the "path" key by onSaveInstanceState and rebuilt in
     * onRestoreInstanceState.
     */
    private var recordFile: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no file, nothing is written, so onRestoreInstanceState finds no "path" and leaves
        // recordFile null.
        val filePath = recordFile?.absolutePath ?: return
        outState.putString("path", filePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val path = savedInstanceState.getString("path") ?: return
        recordFile = File(path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            VideoRecordActivity.REQUEST_CODE -> {
                // The recorded path is registered in both caches and then returned as a
                // one-element list, so callers read the same extra as for gallery picks.
                VideoRecordActivity.handleResult(requestCode, resultCode, data) { path ->
                    VideoCache.instance().put(path)
                    RecordedVideoCache.instance().put(path)
                    val intent = Intent()
                    intent.putStringArrayListExtra("video_path", arrayListOf(path))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun setupViews() {
        // Starts from a fresh album; it is the only entry put into albums here, and it is also the
        // current album.
        allAlbum = VideoAlbum()
        allAlbum.name = "/全部视频"
        currentAlbum = allAlbum
        albums.add(currentAlbum)

        binding.ivBack.debounceClick { finish() }
        loadVideos()

        //点击保存按钮
        binding.btnSave.debounceClick {
            // Saving with nothing checked is ignored, so the caller never gets an empty RESULT_OK
            // list.
            if (adapter.checkedPaths.isEmpty()) return@debounceClick
            val intent = Intent()
            intent.putStringArrayListExtra("video_path", adapter.checkedPaths)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            when (view.id) {
                R.id.imgv_check -> {
                    val item = quickAdapter.getItem(position) as VideoChild
                    // 多选
                    adapter.toggleCheck(item.path)
                    val checkNum = adapter.checkedPaths.size
                    // Recomputed after every toggle; a toggle refused at the maxNum limit leaves
                    // the count, and so the button, unchanged.
                    binding.btnSave.isEnabled = checkNum > 0
                }
            }
        }

        val header = LayoutInflater.from(this).inflate(R.layout.item_take_video, null)
        adapter.addHeaderView(header)
        header.debounceClick {
            // Recording is refused during a call or while in a room, with only a toast shown.
            if (CallState.isInCall()) {
                Util.showToast("您正在1v1通话....")
            } else if (RoomState.isInRoom()) {
                Util.showToast("您正在房间内...")
            } else {
                val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                // Recording starts only when the permission result is true; a denial does nothing.
                PermissionUtil.request(lifecycle, permissions) { result ->
                    if (result) {
                        VideoRecordActivity.start(this)
                    }
                }
            }
        }

        // Sizes the header as one square grid cell: screen width minus 38dp of spacing, split
        // three ways. For example, 1080px at 3x density gives (1080 - 114) / 3 = 322px.
        val headerParams = header.layoutParams as LinearLayout.LayoutParams
        headerParams.width = (Util.screenWidth() - Util.dp2px(38)) / 3
        headerParams.height = (Util.screenWidth() - Util.dp2px(38)) / 3
        header.layoutParams = headerParams
    }

    private fun loadVideos() {
        Util.runOnBackground {
            // Sorted by DATE_MODIFIED with no direction, so oldest first; the list is reversed
            // later.
            val cursor = Util.appContext().contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID), null, null,
                MediaStore.Video.Media.DATE_MODIFIED)
            val array = arrayListOf<Pair<String, String>>()
            cursor?.let {
                if (it.count > 0) {
                    while (it.moveToNext()) {
                        val fullPath = it.getString(it.getColumnIndex(MediaStore.Video.Media.DATA))
                        // The parent folder name is paired with each path, falling back to
                        // "Videos" when the path has no parent.
                        val parent = File(fullPath)
                            .parentFile?.name
                            ?: "Videos"
                        array.add(Pair(parent, fullPath))
                    }
                }
                // Closed only when the query returned a cursor; a null cursor leaves the list
                // empty.
                cursor.close()
            }
            // The album and adapter are only changed on the main thread.
            Util.runOnMain {
                // Reversal puts the most recently modified videos first in the grid.
                val arr = array.reversed()
                val list = arr.map {
                    VideoChild(it.second)
                }
                allAlbum.videos.addAll(list)
                adapter.addData(allAlbum.videos)
            }
        }
    }

    override fun onBackPressed() {
        // The interceptor gets the first chance; otherwise back behaves like the back icon and
        // finishes without setting a result.
        if (BackPressInterceptor.intercept()) return
        binding.ivBack.performClick()
    }

}
