// Stand-in for RongCloud IMKit (2.x/4.x API, no registry serves it): the chat list of one
// conversation, named by the Uri given to setUri() or else the host activity's data Uri
// (rong://<package>/conversation/private?targetId=<id>). For each stored message it finds the
// provider registered for the message's type and draws a row as the kit does: newView into the row's container, then bindView, and
// onItemClick on a tap. Rows are plain views in a scrolling column (res/layout/rc_fr_conversation,
// rc_item_message). A received burn-after-reading message is deleted its set time after it has
// been shown. Opening the list marks the conversation read. A row's portrait shows its sender's picture
// from the kit's user info (Glide), again when that info arrives.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.hiquan.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment implements RongIMClient.StoreListener {
    /** A time label shows above a row sent this long after the row before it. */
    private static final long TIME_GAP_MS = 3 * 60 * 1000;

    private static final class Row {
        final Message message;
        final View view;

        Row(Message message, View view) {
            this.message = message;
            this.view = view;
        }
    }

    private final List<Row> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Conversation.ConversationType type;
    private String targetId;
    private ScrollView scroll;
    private LinearLayout list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        scroll = root.findViewById(R.id.rc_scroll);
        list = root.findViewById(R.id.rc_list);
        Uri data = getArguments() != null ? getArguments().getParcelable("uri") : requireActivity().getIntent().getData();
        targetId = data == null ? null : data.getQueryParameter("targetId");
        String kind = data == null ? null : data.getLastPathSegment();
        type = Conversation.ConversationType.valueOf((kind == null ? "private" : kind).toUpperCase(Locale.ROOT));
        if (targetId != null) {
            RongIMClient client = RongIMClient.getInstance();
            // Asks for the whole history at once, unlike IMKit, which loads a conversation's
            // messages a page at a time as the user scrolls back.
            client.getHistoryMessages(type, targetId, -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    Collections.reverse(messages);
                    for (Message m : messages) addRow(m);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            client.clearMessagesUnreadStatus(type, targetId, null);
            client.addStoreListener(this);
        }
        return root;
    }

    /** Shows the conversation [uri] names, for a host whose own intent names none. */
    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().removeStoreListener(this);
        handler.removeCallbacksAndMessages(null);
        rows.clear();
    }

    @Override
    public void onMessageAdded(Message message) {
        if (message.getConversationType() != type || !message.getTargetId().equals(targetId)) return;
        addRow(message);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        }
    }

    @Override
    public void onMessagesDeleted(int[] messageIds) {
        for (int id : messageIds) {
            for (Row row : new ArrayList<>(rows)) {
                if (row.message.getMessageId() == id) {
                    rows.remove(row);
                    list.removeView(row.view);
                }
            }
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo info) {
        for (Row row : rows) if (info.getUserId().equals(row.message.getSenderUserId())) portrait(row.view, info);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addRow(Message message) {
        View row = getLayoutInflater().inflate(R.layout.rc_item_message, list, false);
        long previous = rows.isEmpty() ? 0 : rows.get(rows.size() - 1).message.getSentTime();
        TextView time = row.findViewById(R.id.rc_time);
        time.setText(timeText(message.getSentTime()));
        time.setVisibility(message.getSentTime() - previous >= TIME_GAP_MS ? View.VISIBLE : View.GONE);
        FrameLayout container = row.findViewById(R.id.rc_content);
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider provider = content == null ? null : RongIM.getInstance().getMessageTemplate(content.getClass());
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        int position = rows.size();
        rows.add(new Row(message, row));
        if (provider == null) {
            TextView unknown = new TextView(requireContext());
            unknown.setText(R.string.rc_message_unknown);
            container.addView(unknown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            portraits(row, false, false);
            list.addView(row);
            return;
        }
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        View view = provider.newView(requireContext(), container);
        FrameLayout.LayoutParams params = view.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) view.getLayoutParams() : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START;
        container.addView(view, params);
        boolean portrait = tag.showPortrait() && !tag.centerInHorizontal();
        portraits(row, portrait && !sent, portrait && sent);
        if (portrait) portrait(row, RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId()));
        list.addView(row);
        UIMessage ui = UIMessage.obtain(message);
        view.setOnClickListener(v -> provider.onItemClick(v, position, ui.getContent(), ui));
        provider.bindView(view, position, ui);
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        if (!sent && content.isDestruct()) {
            int id = message.getMessageId();
            handler.postDelayed(() -> RongIMClient.getInstance().deleteMessages(new int[] {id}, null),
                    content.getDestructTime() * 1000);
        }
    }

    private static void portraits(View row, boolean left, boolean right) {
        row.findViewById(R.id.rc_left_portrait).setVisibility(left ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.rc_right_portrait).setVisibility(right ? View.VISIBLE : View.GONE);
    }

    /** The shown portrait of [row] loads [info]'s picture. */
    private void portrait(View row, UserInfo info) {
        ImageView view = row.findViewById(row.findViewById(R.id.rc_left_portrait).getVisibility() == View.VISIBLE ? R.id.rc_left_portrait : R.id.rc_right_portrait);
        if (view.getVisibility() != View.VISIBLE) return;
        Glide.with(this).load(info == null ? null : info.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(view);
    }

    private static String timeText(long time) {
        return DateFormat.format(DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm", time).toString();
    }
}
