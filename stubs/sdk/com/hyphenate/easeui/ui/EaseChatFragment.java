// Stand-in for EaseUI's EaseChatFragment: a chat screen built in code (title bar, message list, input menu) over the in-process chat service.
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.util.List;

import cc.fenvetia.communitydoctor.R;

/** Arguments: "userId" (the peer or group id), "chatType" (EaseConstant, default single), "forward_msg_id". */
public class EaseChatFragment extends Fragment {
    public interface EaseChatFragmentListener {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** true when the click is taken. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** true when the click is taken. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected String toChatUsername;
    protected int chatType;
    protected EaseUser currentUser;
    protected EMConversation conversation;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected View lin_norealname, clickgo;
    protected ClipboardManager clipboard;
    /** The message last long-pressed. */
    protected EMMessage contextMenuMessage;
    protected EaseChatFragmentListener chatFragmentListener;
    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
            new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    if (chatFragmentListener != null) {
                        // The listener's boolean result is ignored and nothing else handles the
                        // item, unlike EaseUI's EaseChatFragment, which runs its own camera,
                        // picture and location actions when the listener is absent or returns
                        // false.
                        chatFragmentListener.onExtendMenuItemClick(itemId, view);
                    }
                }
            };
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage m : messages) {
                if (m.getUserName().equals(toChatUsername) && messageList.getAdapter() != null) {
                    messageList.refreshSelectLast();
                    return;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEEEEEE);
        root.addView(titleBar = new EaseTitleBar(c));
        LinearLayout banner = new LinearLayout(c);
        banner.setPadding(24, 16, 24, 16);
        banner.setVisibility(View.GONE);
        TextView tip = new TextView(c);
        tip.setText("完善真实姓名后才能与医生聊天");
        banner.addView(tip, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView go = new TextView(c);
        go.setId(R.id.clickgo);
        go.setText("去完善");
        banner.addView(go);
        root.addView(lin_norealname = banner);
        clickgo = go;
        root.addView(messageList = new EaseChatMessageList(c), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputMenu = new EaseChatInputMenu(c));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        chatType = args.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString("userId");
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        setUpView();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        String forward = args.getString("forward_msg_id");
        if (forward != null) {
            forwardMessage(forward);
        }
    }

    protected void initView() {
        titleBar.setTitle(toChatUsername);
        boolean group = chatType == EaseConstant.CHATTYPE_GROUP;
        titleBar.getRightText().setText(group ? "群组详情" : "历史建议");
        titleBar.setRightLayoutVisibility(group ? View.VISIBLE : View.GONE);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }
        });
    }

    protected void setUpView() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Chat rooms are not joined here, unlike EaseUI's EaseChatFragment, which joins the room
        // before it sets up the conversation and message list.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group != null) {
                titleBar.setTitle(group.getGroupName());
            }
            titleBar.getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onEnterToChatDetails();
                    }
                }
            });
        }
        if (messageList.getAdapter() == null) {
            onConversationInit();
            onMessageListInit();
        }
        // The base registerExtendMenuItem adds no items, unlike EaseUI's, which registers camera,
        // picture and location entries in the input menu.
        registerExtendMenuItem();
    }

    /** Subclasses add their items to inputMenu here. */
    protected void registerExtendMenuItem() {
    }

    protected void onConversationInit() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
    }

    protected void onMessageListInit() {
        messageList.init(conversation, chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider(),
                new EaseChatMessageList.MessageListItemClickListener() {
                    @Override
                    public boolean onBubbleClick(EMMessage message) {
                        return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
                    }

                    @Override
                    public void onBubbleLongClick(EMMessage message) {
                        contextMenuMessage = message;
                        if (chatFragmentListener != null) {
                            chatFragmentListener.onMessageBubbleLongClick(message);
                        }
                    }

                    @Override
                    public void onUserAvatarClick(String username) {
                        if (chatFragmentListener != null) {
                            chatFragmentListener.onAvatarClick(username);
                        }
                    }

                    @Override
                    public void onUserAvatarLongClick(String username) {
                        if (chatFragmentListener != null) {
                            chatFragmentListener.onAvatarLongClick(username);
                        }
                    }
                });
    }

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        chatFragmentListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageList.getAdapter() != null) {
            messageList.refresh();
        }
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    /** Gives message the chat type and the listener's attributes, sends it and shows it. */
    protected void sendMessage(EMMessage message) {
        if (chatType != EaseConstant.CHATTYPE_SINGLE) {
            message.setChatType(chatType == EaseConstant.CHATTYPE_GROUP ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.ChatRoom);
        }
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    protected void sendFileByUri(Uri uri) {
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor c = getActivity().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (path == null || !new File(path).exists()) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
    }

    /** Sends a copy of one of the current user's messages (body and attributes) to this chat. */
    protected void forwardMessage(String msgId) {
        EMMessage from = EMClient.getInstance().chatManager().getMessage(msgId);
        if (from == null) {
            return;
        }
        EMMessage m;
        if (from.getBody() instanceof EMTextMessageBody) {
            m = EMMessage.createTxtSendMessage(((EMTextMessageBody) from.getBody()).getMessage(), toChatUsername);
        } else {
            EMFileMessageBody b = (EMFileMessageBody) from.getBody();
            m = from.getType() == EMMessage.Type.VIDEO
                    ? EMMessage.createVideoSendMessage(b.getLocalUrl(), b.getThumbnailUrl(), b.getLength(), toChatUsername)
                    : EMMessage.createFileSendMessage(b.getLocalUrl(), toChatUsername);
        }
        m.ext().putAll(from.ext());
        sendMessage(m);
    }

    /** true when all permissions are granted; else asks for them and returns false. */
    protected boolean requestPermission(String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                return false;
            }
        }
        return true;
    }
}
