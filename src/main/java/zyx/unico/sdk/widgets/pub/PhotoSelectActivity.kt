/*
 * Queries the media store for image file paths, newest first, and shows them in the shared choice
 * grid. When done is tapped, a copy of the chosen paths goes to a callback held in the companion
 * object. start must set that callback before the activity runs. onDestroy clears it only when the
 * activity is really finishing, so a configuration change keeps it. showChoiceGrid is generic over
 * the item type and holds the choose/drop and counting logic; this activity passes paths as their
 * own image sources.
 */
package zyx.unico.sdk.widgets.pub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.databinding.ActivityPhotoSelectBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Picks up to a number of pictures from the device's media store; done hands their paths to the caller. */
class PhotoSelectActivity : BaseActivity() {

    companion object {
        /**
         * The callback is static and shared by all instances, so a second start replaces the first
         * caller's callback.
         */
        private var callback: ((List<String>) -> Unit)? = null

        fun start(context: Context, max: Int, callback: (List<String>) -> Unit) {
            this.callback = callback
            context.startActivity(Intent(context, PhotoSelectActivity::class.java).putExtra("max", max))
        }
    }

    private val binding by lazy { ActivityPhotoSelectBinding.inflate(layoutInflater) }
    private val paths = ArrayList<String>()
    private val chosen = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The DATA column holds each image's file path, and rows are ordered by DATE_ADDED
        // descending. If the cursor is null, paths stays empty and the grid is empty.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { while (it.moveToNext()) paths.add(it.getString(0)) }
        val max = intent.getIntExtra("max", 9)
        // Paths map to themselves as image sources. No open handler is passed, so taps toggle the
        // choice.
        binding.showChoiceGrid(paths, chosen, max) { it }
        binding.back.debounceClick { finish() }
        binding.done.debounceClick {
            // Nothing chosen means the callback is not called; the screen just closes. The
            // receiver gets its own list, separate from chosen.
            if (chosen.isNotEmpty()) callback?.invoke(ArrayList(chosen))
            finish()
        }
    }

    override fun onDestroy() {
        // A rotation destroys the activity without finishing it, so the callback survives for the
        // recreated instance.
        if (isFinishing) callback = null
        super.onDestroy()
    }
}

/**
 * Shows [items] in the picker's three-column grid: a tap chooses or drops one, up to [max], counted on the done button;
 * with [open], a tap hands its position and view there instead.
 */
internal fun <T> ActivityPhotoSelectBinding.showChoiceGrid(items: List<T>, chosen: MutableList<T>, max: Int, open: ((Int, View) -> Unit)? = null, image: (T) -> String) {
    val context = root.context
    recyclerView.layoutManager = GridLayoutManager(context, 3)
    recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
            // Each cell is a fixed 110dp high and fills the width of its column, one third of the
            // grid.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(110))
            scaleType = ImageView.ScaleType.CENTER_CROP
            setPadding(3, 3, 3, 3)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as ImageView
            val item = items[position]
            view.loadImage(image(item))
            // Chosen items are dimmed to half alpha. Membership uses equals, so equal values in
            // items share one choice state.
            view.alpha = if (item in chosen) 0.5f else 1f
            view.debounceClick {
                // With open set, a tap only reports the position and view; chosen and the done
                // label stay unchanged.
                if (open != null) return@debounceClick open(holder.bindingAdapterPosition, view)
                // Toggles the tapped item. For example, with max 9 and 9 already chosen, tapping a
                // new item only shows a toast naming the limit.
                if (item in chosen) chosen.remove(item)
                else if (chosen.size < max) chosen.add(item)
                else Util.showToast("最多选择${max}张图片")
                // Uses the holder's current position, so the rebind applies the new alpha to the
                // cell that was tapped.
                notifyItemChanged(holder.bindingAdapterPosition)
                done.text = context.getString(com.hiquan.R.string.photo_select_done, chosen.size, max)
            }
        }
    }
    // The label starts at a count of zero, and each tap rewrites it with chosen.size.
    done.text = context.getString(com.hiquan.R.string.photo_select_done, 0, max)
}
