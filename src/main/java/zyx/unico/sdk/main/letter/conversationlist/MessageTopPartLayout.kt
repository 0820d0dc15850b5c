/*
 * Shows a banner above the conversation list that carries either a prompt about unreplied messages
 * or a prompt to turn on notifications. While the view is attached, it observes the unreplied
 * count from an activity-scoped UnReplyViewModel and compares it with a configured threshold.
 * updateTopPartVisibility then picks which banner row is shown. setPager supplies the pager and
 * the result launcher that the click handlers use, and until it is called those taps do nothing.
 */
package zyx.unico.sdk.main.letter.conversationlist

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import app.config.ConfigManager
import app.databinding.MessageTopPartLayoutBinding
import app.dialog.CommonDialog
import app.intent.IntentUtil
import app.track.ClickTracker
import app.viewmodel.UnReplyViewModel

import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class MessageTopPartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs) {

    /**
     * The threshold is read from config on first use and then cached for the life of this view.
     */
    private val tooManyUnreadCountLazy = lazy { ConfigManager.instance.getMsgTooManyUnreadCount() }

    private val binding = MessageTopPartLayoutBinding.inflate(LayoutInflater.from(context), this@MessageTopPartLayout)

    /**
     * Both this and pager stay null until setPager is called, and every use goes through a
     * null-safe call.
     */
    private var pagerResultLauncher: ActivityResultLauncher<Intent>? = null

    private var pager: ViewPager? = null

    /**
     * 是否有太多的未回复
     */
    private var tooManyUnread = false

    /**
     * Resolves the ViewModel from the hosting activity, so it is shared with the activity's other
     * views. If no activity is found the result is null and is cached as null, and both observer
     * calls then skip.
     */
    private val unReplyViewModelLazy = lazy {
        ViewUtils.findActivity(this@MessageTopPartLayout)?.let {
            ViewModelProvider(it)[UnReplyViewModel::class.java]
        }
    }

    private fun getTooManyUnreadCount() = tooManyUnreadCountLazy.value

    private fun getUnReplyViewModel() = unReplyViewModelLazy.value

    init {
        binding.msgTipOpenTv.debounceClick {
            showNotifyTipDialog()
        }
        binding.msgTipCloseIv.debounceClick {
            // This hides the tip only until the next updateTopPartVisibility call, which shows it
            // again while notifications are still off.
            binding.msgTipLayout.visibility = GONE
        }
        binding.msgUnReplayLayout.debounceClick {
            pager?.currentItem = 1
        }
    }

    fun areNotificationsEnabled(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(Util.appContext())
        val notify = notificationManagerCompat.areNotificationsEnabled()
        //api26以下，只需要检测应用通知开关
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return notify
        //api26以上，需要检测总开关和通道开关
        val channelsEnabled = notificationManagerCompat.notificationChannels.none { it.importance == NotificationManager.IMPORTANCE_NONE }
        return notify && channelsEnabled
    }

    fun setPager(pager: ViewPager, pagerResultLauncher: ActivityResultLauncher<Intent>?) {
        this.pager = pager
        this.pagerResultLauncher = pagerResultLauncher
    }

    fun showNotifyTipDialog() {
        // When gender equals 2, an explanatory dialog is shown before the settings page opens; any
        // other value goes straight to settings.
        if (Util.currentUser().gender == 2) {
            //展示推送通知管理对话框
            val context = context ?: return
            CommonDialog.Builder(context)
                .setTitle("帮助提示")
                .setMessage("请同时开启通知类别下的[" + arrayOf("1v1来电提醒", "私聊新消息提醒").joinToString("、") + "]确保不会遗漏重要消息")
                .setNegativeButton("取消") { dialog, which -> ClickTracker.trackDialogClick(dialog, which) }
                .setPositiveButton("去开启", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        ClickTracker.trackDialogClick(dialog, which)
                        // Does nothing if setPager has not supplied a launcher.
                        pagerResultLauncher?.let { IntentUtil.gotoAppNotificationSetting(it) }
                    }
                })
                .create()
                .show()
        } else {
            //直接跳转到应用推送通知设置页
            pagerResultLauncher?.let { IntentUtil.gotoAppNotificationSetting(it) }
        }
    }

    /**
     * For example, if tooManyUnread is true and notifications are off, the unreplied row is shown
     * and the tip is made INVISIBLE, which keeps its layout space. If both conditions are clear,
     * the whole bar is GONE.
     */
    fun updateTopPartVisibility() {
        val notificationEnable = areNotificationsEnabled()
        if (tooManyUnread || !notificationEnable) {
            //展示顶部提示
            binding.topPartLayout.visibility = VISIBLE
            //未回复提示优先于通知提示
            if (tooManyUnread) {
                binding.msgUnReplayLayout.visibility = VISIBLE
                binding.msgTipLayout.visibility = INVISIBLE
            } else {
                binding.msgUnReplayLayout.visibility = INVISIBLE
                binding.msgTipLayout.visibility = VISIBLE
            }
        } else {
            //隐藏顶部提示
            binding.topPartLayout.visibility = GONE
        }
    }

    private val unReplyObserver = Observer<Int?> {
        // A null count is treated as 0. With a threshold of 5, a count of 5 sets the flag and a
        // count of 4 clears it.
        val unreadCount = it ?: 0
        tooManyUnread = unreadCount >= getTooManyUnreadCount()
        updateTopPartVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rechecks on attach so that a notification setting changed while the view was detached is
        // picked up before any count arrives.
        updateTopPartVisibility()
        // Each attach adds the observer, and each detach removes it again.
        getUnReplyViewModel()?.unReplyCount()?.observe(ViewUtils.requireLifecycleOwner(this), unReplyObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getUnReplyViewModel()?.unReplyCount()?.removeObserver(unReplyObserver)
    }
}
