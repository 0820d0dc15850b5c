// Stand-in for RongCloud IMKit (2.x/4.x API, no registry serves it): the kit's row of a private
// conversation in the conversation list: the member's name, the time and the latest message's
// summary. An app replaces it by registering its own subclass (RongIM.registerConversationTemplate).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /** The row's views, kept in the row's tag. */
    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;
        public ImageView notificationBlockImage;
        public ImageView readStatus;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The row is three plain TextViews built in code, title, summary, then time, with no
        // portrait, unlike IMKit, which inflates a conversation-row layout.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        ViewHolder holder = new ViewHolder();
        holder.title = new TextView(context);
        holder.time = new TextView(context);
        holder.content = new TextView(context);
        row.addView(holder.title);
        row.addView(holder.content);
        row.addView(holder.time);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(data.getUIConversationTitle());
        long time = data.getUIConversationTime();
        // The time is HH:mm for today and MM-dd otherwise, with no year, unlike IMKit, which
        // formats it through RongDateUtils.getConversationListFormatDate.
        holder.time.setText(time <= 0 ? "" : DateFormat.format(DateUtils.isToday(time) ? "HH:mm" : "MM-dd", time));
        holder.content.setText(getSummary(data));
        if (holder.notificationBlockImage != null) holder.notificationBlockImage.setVisibility(View.GONE);
        if (holder.readStatus != null) holder.readStatus.setVisibility(View.GONE);
    }

    public Spannable getSummary(UIConversation data) {
        return data.getConversationContent();
    }

    @Override
    public String getTitle(String userId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(userId);
        return info == null || info.getName() == null ? userId : info.getName();
    }

    @Override
    public Uri getPortraitUri(String userId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(userId);
        return info == null ? null : info.getPortraitUri();
    }
}
