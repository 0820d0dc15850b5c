/*
 * Enters a voice room by id or by number through TpRoomManager, then shows the room's name and
 * adds the chat fragment once entry answers. A room already joined is left first unless it matches
 * a requested value, and finishing the activity leaves the room.
 */
package audio.lpt.room

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.base.BaseActivity
import app.databinding.ActivityTpRoomBinding
import app.room.TpRoomManager
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The voice room, in its plainest form: the room's name and its public chat; closing it leaves the room. */
class TpRoomActivity : BaseActivity() {
    companion object {
        /** Opens the room [roomId], or the one numbered [roomNo]; with neither nothing opens. */
        fun start(activity: FragmentActivity?, roomNo: Int?, roomId: Int?) {
            activity ?: return
            if (roomNo == null && roomId == null) return
            // A null value is sent as 0, which onCreate turns back into null, so start(activity,
            // 1234, null) reaches enter as roomNo 1234 and roomId null.
            activity.startActivity(Intent(activity, TpRoomActivity::class.java).putExtra("roomNo", roomNo ?: 0).putExtra("roomId", roomId ?: 0))
        }
    }

    private val binding by lazy { ActivityTpRoomBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        val roomNo = intent.getIntExtra("roomNo", 0).takeIf { it > 0 }
        val roomId = intent.getIntExtra("roomId", 0).takeIf { it > 0 }
        // The current room is kept when either its id or its number matches the request; it is
        // left only when both differ.
        TpRoomManager.roomInfo().current()?.takeIf { it.roomId != roomId && it.roomNo != roomNo }?.let { TpRoomManager.leave() }
        TpRoomManager.enter(this, roomNo, roomId) { room ->
            if (room == null) return@enter finish()
            binding.roomName.text = room.roomName
            // The callback can run again, and a recreated activity gets its fragment back from the
            // manager, so the check keeps a single chat fragment in the container.
            if (supportFragmentManager.findFragmentById(R.id.chatContainer) == null) {
                supportFragmentManager.beginTransaction().add(R.id.chatContainer, TpRoomChatFragment()).commitNow()
            }
        }
    }

    override fun onDestroy() {
        // A configuration change destroys the activity without finishing it, so the room is kept
        // across rotation and left only on a real close.
        if (isFinishing) TpRoomManager.leave()
        super.onDestroy()
    }
}
