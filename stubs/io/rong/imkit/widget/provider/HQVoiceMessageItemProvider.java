// Stand-in for RongCloud IMKit (2.x/4.x API): the kit's own voice row. Its layout
// (res/layout/rc_item_hq_voice_message.xml) holds the bubble rc_img with the length rc_left, the
// download views and the label rc_messagePriceTv in a LinearLayout. A tap plays the local file.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.hiquan.R;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.HQVoiceMessage;

@ProviderTag(messageContent = HQVoiceMessage.class, showReadState = true)
public class HQVoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<HQVoiceMessage> {
    private static final class ViewHolder {
        TextView length;
        ImageView icon;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_hq_voice_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.length = view.findViewById(R.id.rc_left);
        holder.icon = view.findViewById(R.id.rc_voice_icon);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, HQVoiceMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.length.setText(content.getDuration() + "\"");
        showPlaying(holder, content.getLocalPath() != null && content.getLocalPath().equals(AudioPlayManager.getInstance().getPlayingUri()));
    }

    private static void showPlaying(ViewHolder holder, boolean playing) {
        holder.icon.setImageResource(playing ? R.drawable.rc_voice_playing : R.drawable.rc_voice_idle);
    }

    @Override
    public Spannable getContentSummary(HQVoiceMessage data) {
        return new SpannableString("[语音]");
    }

    /** Plays the message's local file, or stops it when it is the one playing. */
    @Override
    public void onItemClick(View view, int position, HQVoiceMessage content, UIMessage message) {
        AudioPlayManager player = AudioPlayManager.getInstance();
        Uri uri = content.getLocalPath();
        if (uri == null) return;
        ViewHolder holder = (ViewHolder) view.getTag();
        if (uri.equals(player.getPlayingUri())) {
            player.stopPlay();
            return;
        }
        player.startPlay(view.getContext(), uri, playing -> showPlaying(holder, playing));
    }
}
