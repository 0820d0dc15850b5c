package audio.lpt.room

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.AccountManager
import app.api.ApiCallback
import app.databinding.FragmentTpRoomChatBinding
import app.room.RoomState
import app.room.TpRoomManager
import audio.lpt.room.dialogs.TpRoomUserCardDialog
import com.google.gson.JsonObject
import live.chat.ui.LiveMessageAdapter
import org.json.JSONObject
import pa.livemsg.LiveEndMessage
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import java.lang.ref.WeakReference

/**
 * The voice room's public chat: the messages of the room's channel (asked from the server when the
 * room changes, after sending and every few seconds) and the input to send one. The room's end closes the room.
 */
class TpRoomChatFragment : Fragment() {
    companion object {
        private const val POLL_MS = 3000L
        private var shown: WeakReference<TpRoomChatFragment>? = null

        /** Puts [text] (an "@name " mention) at the end of the shown room chat's input, ready to send. */
        fun insertMention(text: String) {
            val input = shown?.get()?.binding?.input ?: return
            input.append(text)
            input.requestFocus()
        }
    }

    private var binding: FragmentTpRoomChatBinding? = null
    private val adapter = LiveMessageAdapter()
    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { load() }
    private var lastId = 0L
    private var loading = false
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentTpRoomChatBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        shown = WeakReference(this)
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        adapter.setListener { action, data ->
            val message = data as? LiveMessage
            val roomId = message?.roomId?.toIntOrNull()
            val sender = message?.sender
            if (action == "adapter_item_clicked" && roomId != null && sender != null) {
                TpRoomUserCardDialog.newInstance(roomId, sender.memberId).show(parentFragmentManager)
            }
        }
        TpRoomManager.roomInfo().observe(viewLifecycleOwner) { if (it != null) load() }
        binding.send.debounceClick {
            val roomId = RoomState.getCurrentRoomId() ?: return@debounceClick
            val text = binding.input.text.toString().trim()
            if (text.isEmpty()) return@debounceClick
            AccountManager.getInstance(viewLifecycleOwner).sendRoomMessage(roomId, text, object : ApiCallback<Any?>() {
                override fun onSuccess(data: Any?) {
                    this@TpRoomChatFragment.binding?.input?.setText("")
                    load()
                }
            })
        }
    }

    /** Adds the room's messages that came after the last one shown. */
    private fun load() {
        handler.removeCallbacks(poll)
        val roomId = RoomState.getCurrentRoomId() ?: return
        if (loading || binding == null) return
        loading = true
        AccountManager.getInstance(viewLifecycleOwner).getRoomMessages(roomId, lastId, object : ApiCallback<List<JsonObject>>() {
            override fun onSuccess(data: List<JsonObject>) {
                // The room ends for its members when it ends while they are inside; an end in the history read on entering is past.
                val inside = loaded
                loaded = true
                for (json in data) {
                    val message = JSONObject(json.toString())
                    if (message.optLong("id") <= lastId) continue
                    lastId = message.optLong("id")
                    val item = LiveMessage.from(message)
                    if (item is LiveEndMessage && inside) {
                        Util.showToast(item.content)
                        activity?.finish()
                    }
                    adapter.addMessage(item)
                }
                if (adapter.itemCount > 0) binding?.list?.scrollToPosition(adapter.itemCount - 1)
                done()
            }

            override fun onFailure(t: Throwable) = done()
        })
    }

    /** Ends a load; the next one comes after a while. */
    private fun done() {
        loading = false
        if (binding != null) handler.postDelayed(poll, POLL_MS)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(poll)
        if (shown?.get() == this) shown = null
        binding = null
        super.onDestroyView()
    }
}
