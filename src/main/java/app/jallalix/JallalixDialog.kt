/*
 * Shows a centered dialog that lists chat-up entries the user can send to one member, and posts
 * the chosen entry to "privateChat/anchorJallaLix". The list is first filled from a per-user JSON
 * cache string and then replaced by the result of AccountManager.requestList. It is reloaded each
 * time the "actionJallalixDataChanged" broadcast arrives while the dialog is shown. showForMember
 * stores the target member and a result callback, registers the receiver and shows the dialog.
 * dismiss cancels requests tagged with this dialog, unregisters the receiver and resets the
 * callback to a no-op. An empty list fires a one-time default request.
 */
package app.jallalix

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hiquan.R
import com.jiandanlangman.requester.Requester
import app.dialog.BaseDialog
import app.loading.LoadingDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.databinding.JallaLixItemBinding
import app.databinding.JallalixDialogBinding
import app.broadcast.BroadcastDispatcher
import app.config.Analytics
import app.config.ViewFadeHelper
import app.ids.ResourceUtil
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.bean.ChatupBean
import zyx.unico.sdk.bean.RandomChatUp
import zyx.unico.sdk.main.chatup.ChatupSettingsActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * The lint suppression covers the notifyDataSetChanged calls, which are used because the whole
 * list is replaced at once rather than changed item by item.
 */
@SuppressLint("NotifyDataSetChanged")
class JallalixDialog(context: Context, private val chatSource: Int) : BaseDialog(context, 0) {

    // Set once the default chat-up request has been sent; never reset
    private var defaultRequested = false

    /**
     * The binding is inflated without a parent and only becomes the dialog's content view in init.
     */
    private val binding = JallalixDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * The loading dialog is built lazily, so it is only created on the first send. It is
     * non-cancelable, so the user cannot close it while the send request is pending.
     */
    private val loadingDialogLazy = lazy { LoadingDialog.LoadingDialogBuilder(context).setCancelable(false).build() }
    private val loadingDialog get() = loadingDialogLazy.value
    /**
     * This receiver reloads the whole list from the server. It is registered in showForMember and
     * unregistered in dismiss.
     */
    private val jallaLixReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadJallaLixList()
        }
    }

    /**
     * The holder is inner so its click handler can read jallaLixList and call sendJallaLix on the
     * dialog.
     */
    private inner class JallaLixViewHolder(val binding: JallaLixItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.sendButton.debounceClick {
                // bindingAdapterPosition is -1 when the holder is no longer bound to an adapter
                // item. The list lookup then throws, and the catch drops that click.
                try {
                    sendJallaLix(jallaLixList[bindingAdapterPosition])
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    /**
     * The adapter keeps no copy of its own; it reads jallaLixList directly, so every change to
     * that list must be followed by notifyDataSetChanged.
     */
    private inner class JallaLixAdapter : RecyclerView.Adapter<JallaLixViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JallaLixViewHolder {
            return JallaLixViewHolder(JallaLixItemBinding.inflate(inflater, parent, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: JallaLixViewHolder, position: Int) {
            // Each of the three chatType branches below sets the visibility of all five views
            // (voice, addFlag1, imageOrVideo, textFrame, text). This ensures a recycled holder
            // never keeps a previous row's layout.
            val jallaLix = jallaLixList[position]
            // The label is 1-based: the item at position 0 is formatted with 1.
            holder.binding.positionText.text = context.getString(R.string.jallalix_position_, position + 1)
            // For chatType 1 the text views are hidden. Non-empty chatContent shows the voice
            // duration, plus the media icon and addFlag1 only when an image or video URL exists;
            // otherwise only the media icon is shown.
            if (jallaLix.chatType == 1) {
                if (jallaLix.chatContent.isNotEmpty()) {
                    holder.binding.voice.visibility = View.VISIBLE
                    holder.binding.voice.text = "${jallaLix.voiceDuration}’’"
                    if (jallaLix.imgUrl.isNotEmpty() || jallaLix.videoUrl.isNotEmpty()) {
                        // The image icon wins whenever imgUrl is non-empty, so an entry with both
                        // an image URL and a video URL shows the image icon.
                        holder.binding.imageOrVideo.setImageResource(if (jallaLix.imgUrl.isNotEmpty()) R.mipmap.icon_jallalix_img else R.mipmap.icon_jallalix_video)
                        holder.binding.addFlag1.visibility = View.VISIBLE
                        holder.binding.imageOrVideo.visibility = View.VISIBLE
                    } else {
                        holder.binding.addFlag1.visibility = View.GONE
                        holder.binding.imageOrVideo.visibility = View.GONE
                    }
                } else {
                    // With both URLs empty this still picks the video icon, because the check only
                    // tests imgUrl.
                    holder.binding.imageOrVideo.setImageResource(if (jallaLix.imgUrl.isNotEmpty()) R.mipmap.icon_jallalix_img else R.mipmap.icon_jallalix_video)
                    holder.binding.voice.visibility = View.GONE
                    holder.binding.addFlag1.visibility = View.GONE
                    holder.binding.imageOrVideo.visibility = View.VISIBLE
                }
                holder.binding.textFrame.visibility = View.GONE
                holder.binding.text.visibility = View.GONE
            } else if (jallaLix.chatType == 0) {
                if (jallaLix.imgUrl.isNotEmpty() || jallaLix.videoUrl.isNotEmpty()) {
                    holder.binding.imageOrVideo.setImageResource(if (jallaLix.imgUrl.isNotEmpty()) R.mipmap.icon_jallalix_img else R.mipmap.icon_jallalix_video)
                    holder.binding.imageOrVideo.visibility = View.VISIBLE
                    if (jallaLix.chatContent.isNotEmpty()) {
                        holder.binding.textFrame.visibility = View.VISIBLE
                        holder.binding.text.visibility = View.VISIBLE
                        holder.binding.text.text = jallaLix.chatContent
                    } else {
                        holder.binding.textFrame.visibility = View.GONE
                        holder.binding.text.visibility = View.GONE
                    }
                } else {
                    // Without media, the text is shown on its own while textFrame stays hidden.
                    holder.binding.textFrame.visibility = View.GONE
                    holder.binding.imageOrVideo.visibility = View.GONE
                    holder.binding.text.visibility = View.VISIBLE
                    holder.binding.text.text = jallaLix.chatContent
                }
                holder.binding.voice.visibility = View.GONE
                holder.binding.addFlag1.visibility = View.GONE
            } else {
                holder.binding.textFrame.visibility = View.GONE
                holder.binding.text.text = jallaLix.chatContent
                holder.binding.text.visibility = View.VISIBLE
                holder.binding.imageOrVideo.setImageResource(if (jallaLix.imgUrl.isNotEmpty()) R.mipmap.icon_jallalix_img else R.mipmap.icon_jallalix_video)
                holder.binding.imageOrVideo.visibility = View.VISIBLE
                holder.binding.voice.text = "${jallaLix.voiceDuration}’’"
                holder.binding.voice.visibility = if (jallaLix.voiceUrl.isNotEmpty()) View.VISIBLE else View.GONE
                holder.binding.addFlag1.visibility = if (jallaLix.voiceUrl.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        override fun getItemCount() = jallaLixList.size

    }

    /**
     * This list is shared by the adapter, the item clicks, the cache restore in init and
     * loadJallaLixList. Only the latter two change it.
     */
    private val jallaLixList = ArrayList<ChatupBean>()

    /**
     * Stays 0 until showForMember is called. It is sent as chatMemberId by both the default
     * request and sendJallaLix.
     */
    private var chatMemberId = 0
    /**
     * Defaults to a no-op. It is replaced in showForMember and reset in dismiss, so any call made
     * after dismiss reaches no caller.
     */
    private var callback: (Boolean) -> Unit = {}

    /**
     * The order matters: initViews must attach the adapter before the cache restore, because the
     * restore calls notifyDataSetChanged on adapter!!.
     */
    init {
        setupWindow()
        setContentView(binding.root)
        initViews()

        // The cache key includes the current user's id; user 42 reads "chat_up_list_42".
        val cache = Util.getString("chat_up_list_${Util.currentUser().id}")
        if (!cache.isNullOrEmpty()) {
            try {
                // fromJson parses fully before addAll runs, so a parse error caught below leaves
                // the list empty.
                jallaLixList.addAll(Gson().fromJson(cache, JallaLixListLoadType().type))
                binding.recyclerView.adapter!!.notifyDataSetChanged()
                if (jallaLixList.isNotEmpty()) {
                    binding.emptyView.visibility = View.GONE
                } else {
                    binding.emptyView.visibility = View.VISIBLE
                }
            } catch (ignore: Throwable) {
            }
        }

        // The network result replaces whatever the cache restored.
        loadJallaLixList()
    }

    fun showForMember(memberId: Int, callback: (Boolean) -> Unit) {
        // The member id and callback are stored before the reload, so a default request fired from
        // that reload uses them.
        this.chatMemberId = memberId
        this.callback = callback
        ViewFadeHelper.fadeIn(binding.settingsButton, binding.emptyCloseButton, binding.emptySettingsButton)
        loadJallaLixList()
        BroadcastDispatcher.getInstance(context).registerReceiver(jallaLixReceiver, IntentFilter("actionJallalixDataChanged"))
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
        // Both posts are started with this dialog as their tag, and this same object is passed to
        // cancelAll here.
        Requester.cancelAll(this)
        BroadcastDispatcher.getInstance(context).unregisterReceiver(jallaLixReceiver)
        ViewFadeHelper.fadeOut(binding.settingsButton, binding.emptyCloseButton, binding.emptySettingsButton)
        callback = {}
    }

    /**
     * A transparent background and zero decor padding leave the layout's own shape as the visible
     * dialog. It is centered at its content size over a half-strength dim.
     */
    private fun setupWindow() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.UniversalDialogAnimationStyle)
        window?.setDimAmount(0.5f)
    }

    /**
     * Unlike sendJallaLix, this sends isDefault=1 and no jallaLixId. The flag is never reset, so
     * each dialog instance sends it at most once. This method does not dismiss the dialog.
     */
    private fun requestRandomJallaLix() {
        if (defaultRequested) {
            return
        }
        defaultRequested = true
        Requester.post("privateChat/anchorJallaLix", this)
            .addParam("chatSource", chatSource)
            .addParam("chatVersion", 0)
            .addParam("isDefault", 1)
            .addParam("chatMemberId", chatMemberId)
            .start(BaseResponseBean::class.java) {
                // Codes 20003 and 0 report true (0 also logs an analytics event), 20011 reports
                // true only inside withLogin's onSuccess, and 4029 and every other code report
                // false.
                when {
                    it.parsedData.code == 20003 -> {
                        Util.showToast(it.parsedData.message)
                        JallalixTracker.trackSent(chatMemberId)
                        callback(true)
                    }

                    it.parsedData.code == 0 -> {
                        Analytics.track("jallalix", hashMapOf(
                            "gender" to Util.currentUser().gender.toString(),
                            "chatSource" to chatSource.toString()
                        ))
                        Util.showToast("聊天成功~")
                        JallalixTracker.trackSent(chatMemberId)
                        callback(true)
                    }

                    it.parsedData.code == 20011 -> {
                        AccountManager.getInstance().withLogin(object : ApiCallback<RandomChatUp>() {
                            override fun onSuccess(t: RandomChatUp) {
                                Util.showToast("聊天成功~")
                                JallalixTracker.trackResult(
                                    it.parsedData.code,
                                    chatMemberId,
                                    ChatupBean(t.chatContent ?: "", t.chatType ?: 0, t.jallaLixId ?: 0),
                                )
                                JallalixTracker.trackSent(chatMemberId)
                                callback(true)
                            }
                        })
                    }

                    it.parsedData.code == 4029 -> {
                        Util.showToast(ResourceUtil.getString(R.string.onlineInvisibleEnableToast))
                        callback(false)
                    }

                    else -> {
                        callback(false)
                    }
                }
            }
    }

    /**
     * Both settings buttons open the settings screen, report false and close the dialog. The
     * empty-state close button only closes it, so the callback is not invoked.
     */
    private fun initViews() {
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = JallaLixAdapter()

        binding.settingsButton.debounceClick {
            ChatupSettingsActivity.start(context)
            // The callback must run before dismiss, because dismiss replaces it with a no-op.
            callback(false)
            dismiss()
        }
        binding.emptyCloseButton.debounceClick {
            dismiss()
        }
        binding.emptySettingsButton.debounceClick {
            ChatupSettingsActivity.start(context)
            callback(false)
            dismiss()
        }
    }

    private fun sendJallaLix(jallaLix: ChatupBean) {
        // Showing the loading dialog is posted to the main thread.
        Util.runOnMain { loadingDialog.show() }
        Requester.post("privateChat/anchorJallaLix", this)
            .addParam("chatSource", chatSource)
            .addParam("chatVersion", 0)
            .addParam("chatMemberId", chatMemberId)
            .addParam("jallaLixId", jallaLix.jallaLixId)
            .start(BaseResponseBean::class.java) {
                when {
                    it.parsedData.code == 20003 -> {
                        Util.showToast(it.parsedData.message)
                        JallalixTracker.trackSent(chatMemberId)
                        callback(true)
                    }

                    it.parsedData.code == 0 -> {
                        Analytics.track("jallalix", hashMapOf(
                            "gender" to Util.currentUser().gender.toString(),
                            "chatSource" to chatSource.toString()
                        ))
                        Util.showToast("聊天成功~")
                        JallalixTracker.trackSent(chatMemberId)
                        callback(true)
                    }

                    // Here 20011 reports true directly, without the withLogin step used by the
                    // default request.
                    it.parsedData.code == 20011 -> {
                        callback(true)
                        Util.showToast("聊天成功~")
                    }

                    it.parsedData.code == 4029 -> {
                        Util.showToast(ResourceUtil.getString(R.string.onlineInvisibleEnableToast))
                        callback(false)
                    }

                    else -> {
                        callback(false)
                    }
                }
                // trackResult runs for every response code, after the callback.
                JallalixTracker.trackResult(it.parsedData.code, chatMemberId, jallaLix)
                // The loading dialog is closed before this dialog is dismissed, whatever the
                // response code.
                Util.runOnMain { loadingDialog.dismiss() }
                Util.runOnMain { dismiss() }
            }
    }

    // Refreshes the list and cache; an empty list triggers the default chat-up request
    private fun loadJallaLixList() {
        // Only onSuccess is overridden, so if the request does not succeed the list, the empty
        // view and the cache keep their current state.
        AccountManager.getInstance().requestList(1, object : ApiCallback<List<ChatupBean>>() {
            override fun onSuccess(t: List<ChatupBean>) {
                jallaLixList.clear()
                jallaLixList.addAll(t)
                binding.recyclerView.adapter!!.notifyDataSetChanged()
                if (jallaLixList.isNotEmpty()) {
                    binding.emptyView.visibility = View.GONE
                } else {
                    binding.emptyView.visibility = View.VISIBLE
                }
                // The cache is written from the server list in the same ArrayList<ChatupBean>
                // shape that init reads back.
                Util.saveString("chat_up_list_${Util.currentUser().id}", Gson().toJson(t, JallaLixListSaveType().type))

                // An empty server list falls through to the default request, which the
                // defaultRequested flag limits to once.
                if (jallaLixList.isEmpty()) {
                    requestRandomJallaLix()
                }
            }
        })
    }

    /**
     * These TypeToken subclasses capture the generic list type for Gson, which erasure would
     * otherwise lose. One is used when loading the cache, the other when saving it.
     */
    private class JallaLixListLoadType : TypeToken<ArrayList<ChatupBean>>()

    private class JallaLixListSaveType : TypeToken<ArrayList<ChatupBean>>()

}
