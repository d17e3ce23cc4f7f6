// Stand-in for EaseUI's EaseChatMessageList: the list of a conversation's messages, with the app's custom rows.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cc.fenvetia.communitydoctor.R;

public class EaseChatMessageList extends ListView {
    public interface MessageListItemClickListener {
        /** true when the click is taken. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    private EMConversation conversation;
    private EaseCustomChatRowProvider provider;
    private MessageListItemClickListener listener;
    private EaseUser currentUser, easeUser;
    private Map<String, EaseUser> groupMembers;
    private List<EMMessage> messages = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return item(position);
        }
    };

    public EaseChatMessageList(Context context) {
        super(context);
        setId(R.id.message_list);
        setDivider(null);
        setStackFromBottom(true);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider provider, MessageListItemClickListener listener) {
        this.conversation = conversation;
        this.provider = provider;
        this.listener = listener;
        setAdapter(adapter);
        refreshSelectLast();
    }

    public void setCurrentUser(EaseUser currentUser) {
        this.currentUser = currentUser;
    }

    public void setEaseUser(EaseUser easeUser) {
        this.easeUser = easeUser;
    }

    public void setGroupMembers(Map<String, EaseUser> groupMembers) {
        this.groupMembers = groupMembers;
    }

    /** Shows the conversation's messages again; they count as read. */
    public void refresh() {
        messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshSelectLast() {
        refresh();
        setSelection(messages.size() - 1);
    }

    /** The sender's name (standing for the avatar) above the message's row. */
    private View item(int position) {
        final EMMessage m = messages.get(position);
        EaseChatRow row = null;
        if (provider != null && provider.getCustomChatRowType(m) > 0) {
            row = provider.getCustomChatRow(m, position, adapter);
        }
        if (row == null) {
            row = new TextRow(getContext(), m, position, adapter);
        }
        row.setItemClickListener(listener);
        boolean sent = m.direct() == EMMessage.Direct.SEND;
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(sent ? Gravity.END : Gravity.START);
        item.setPadding(24, 12, 24, 12);
        EaseUser u = sent ? currentUser : groupMembers != null ? groupMembers.get(m.getFrom()) : easeUser;
        TextView name = new TextView(getContext());
        name.setText(u != null ? u.getNickname() : m.getFrom());
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserAvatarClick(m.getFrom());
                }
            }
        });
        name.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onUserAvatarLongClick(m.getFrom());
                }
                return true;
            }
        });
        item.addView(name);
        item.addView(row);
        return item;
    }

    /** The default row: the text, or the file's name, in a bubble. */
    private static class TextRow extends EaseChatRow {
        private TextView content;

        TextRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
            super(context, message, position, adapter);
        }

        @Override
        protected void onInflatView() {
            content = new TextView(getContext());
            content.setPadding(24, 16, 24, 16);
            content.setBackgroundColor(message.direct() == EMMessage.Direct.SEND ? 0xFFA8E37C : Color.WHITE);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onFindViewById() {
        }

        @Override
        protected void onSetUpView() {
            if (message.getBody() instanceof EMTextMessageBody) {
                content.setText(EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) message.getBody()).getMessage()));
            } else {
                content.setText((message.getType() == EMMessage.Type.VIDEO ? "[视频] " : "[文件] ")
                        + ((EMFileMessageBody) message.getBody()).getFileName());
            }
        }

        @Override
        protected void onUpdateView() {
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onBubbleClick() {
        }
    }
}
