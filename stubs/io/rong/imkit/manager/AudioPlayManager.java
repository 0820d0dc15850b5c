// Stand-in for RongCloud IMKit (2.x/4.x API): plays one voice message at a time.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayManager {
    /** Told when the file starts (true) and when it stops or ends (false). */
    public interface Listener {
        void onPlaying(boolean playing);
    }

    private static final AudioPlayManager instance = new AudioPlayManager();
    private MediaPlayer player;
    private Uri playingUri;
    private Listener listener;

    public static AudioPlayManager getInstance() {
        return instance;
    }

    /** The file playing now, or null. */
    public Uri getPlayingUri() {
        return playingUri;
    }

    public void startPlay(Context context, Uri uri, Listener listener) {
        stopPlay();
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(context, uri);
            p.prepare();
        } catch (Exception e) {
            p.release();
            return;
        }
        p.setOnCompletionListener(done -> stopPlay());
        p.start();
        player = p;
        playingUri = uri;
        this.listener = listener;
        listener.onPlaying(true);
    }

    public void stopPlay() {
        if (player == null) return;
        player.release();
        player = null;
        playingUri = null;
        Listener l = listener;
        listener = null;
        l.onPlaying(false);
    }
}
