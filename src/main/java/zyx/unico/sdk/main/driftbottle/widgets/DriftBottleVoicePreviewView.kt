/*
 * Shows a drift bottle's sender (avatar, gender and age badge, shortened nickname) and plays its
 * voice clip with a countdown bar. set() stores the bean and reads the clip length out of its url.
 * The voice button then switches between playVoice and resetPlayback, depending on whether a
 * player exists. While playing, a main-thread handler posts message 1112 once a second to advance
 * the bar. resetPlayback, also run on detach, stops those ticks, releases the player and refills
 * the bar.
 */
package zyx.unico.sdk.main.driftbottle.widgets

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.Analytics
import app.databinding.DriftBottleVoiceBinding
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import pa.span.BitmapSpan
import app.text.TextEllipsizer
import com.hiquan.R
import zyx.unico.sdk.bean.DriftBottleDetailBean
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DriftBottleVoicePreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    val viewBinding = DriftBottleVoiceBinding.inflate(LayoutInflater.from(context), this)
    private var mediaPlayer: MediaPlayer? = null
    private var detailBean: DriftBottleDetailBean? = null
    /**
     * Seconds counted by handler ticks since playback was requested; resetPlayback sets it back to
     * 0.
     */
    private var elapsedSeconds = 0

    // Ticks once per second while the voice plays and updates the remaining-time progress
    private val progressHandler = Handler(Looper.getMainLooper()) {
        // Dropping any queued 1112 before posting the next one keeps at most one tick pending.
        it.target.removeMessages(1112)
        elapsedSeconds++
        val remainingSeconds = (detailBean?.voiceDuration ?: 0).toFloat() - elapsedSeconds
        // Fraction of the clip still left, for example 10 seconds long with 3 ticks done gives 7 /
        // 10 = 0.7.
        viewBinding.voiceProgress.progress = remainingSeconds / (detailBean?.voiceDuration ?: 0)
        // The tick posts itself again, so ticks continue until resetPlayback removes message 1112.
        it.target.sendEmptyMessageDelayed(1112, 1000)
        return@Handler true
    }

    init {
        viewBinding.voiceButton.debounceClick {
            // Clicks do nothing until set() has supplied a bean with a content url.
            detailBean?.contentUrl?.let { url ->
                // A player that is still preparing counts as playing: its button already shows stop.
                val playing = mediaPlayer != null
                if (playing) resetPlayback() else playVoice(url)
            }
        }
        viewBinding.voiceUserHead.debounceClick {
            Analytics.track("BOTTLE_USERINFO")
            UserInfoActivity.start(it.context, detailBean?.memberId)
        }
    }

    /**
     * Call this before the button can play anything. It also overwrites voiceDuration on the given
     * bean.
     */
    fun set(driftBottleDetailBean: DriftBottleDetailBean) {
        detailBean = driftBottleDetailBean
        driftBottleDetailBean.apply {
            val builder = SpannableBuilder()

            val drawable = ConversationSpanFactory.getGenderBitmap(gender, age)
            // This badge span is the only content given to voiceInfo.
            builder.appendSpan("gender[$gender]", BitmapSpan(viewBinding.voiceUserHead.context, drawable))

            viewBinding.voiceUserHead.loadImage(profilePicture, options = ViewUtils.avatarOptions())

            val screenWidth = Util.screenWidth()
            // The nickname may take at most the screen width minus 150dp before TextEllipsizer
            // cuts it.
            val maxNameWidth = screenWidth - Util.dp2px(150)
            val ellipsizedName = TextEllipsizer.ellipsize(
                maxNameWidth,
                nickName ?: "",
                viewBinding.voiceNickName.paint
            )
            viewBinding.voiceNickName.text = ellipsizedName
            viewBinding.voiceInfo.text = builder

            // The duration in seconds is carried after "?time=" in the voice url
            voiceDuration = contentUrl?.split("?time=").run {
                if (this != null && size > 1) get(1).toInt() else 0
            }
        }
    }

    private fun playVoice(url: String) {
        // The first tick is due one second after the request, even though the player is still
        // preparing.
        progressHandler.sendEmptyMessageDelayed(1112, 1000)
        viewBinding.voiceButton.setImageResource(R.mipmap.driftbottle_voice_stop)
        // The field is set at once, so a second click during preparation goes to resetPlayback.
        mediaPlayer = MediaPlayer().also { player ->
            player.setDataSource(url)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { _, _, _ -> resetPlayback();true }
            player.setOnCompletionListener { resetPlayback() }
            player.setOnPreparedListener { it.start() }
            player.prepareAsync()
        }
    }

    /**
     * Can run more than once. Without a player it only resets the counter, the bar and pending
     * ticks. The play icon is restored only when a player existed.
     */
    private fun resetPlayback() {
        elapsedSeconds = 0
        viewBinding.voiceProgress.progress = 1f
        progressHandler.removeMessages(1112)
        mediaPlayer?.let { player ->
            viewBinding.voiceButton.setImageResource(R.mipmap.driftbottle_voice_play)
            player.stop()
            player.reset()
            player.release()
        }
        mediaPlayer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops sound and pending ticks once the view leaves the window.
        resetPlayback()
    }

}
