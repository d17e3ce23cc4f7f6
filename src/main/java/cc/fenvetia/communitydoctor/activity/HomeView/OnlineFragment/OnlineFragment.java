/*
 * Lists the user's chat conversations and opens ChatActivity for the tapped one. refresh rebuilds
 * two parallel structures every time: the conversations list and the adapter rows. Both are filled
 * together in the same order, so a row position indexes the matching conversation. refresh runs on
 * resume, when the fragment is shown again, and when a message arrives while it is visible. The
 * message listener is registered only between onResume and onPause.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.OnlineFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线：当前用户的会话列表（对方或群名、最后一条消息、未读数），显示时收到消息即刷新，点击进入聊天
 */
public class OnlineFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView conversationList;
    /**
     * Same order and length as the adapter rows; onItemClick relies on this.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    /** 显示时收到消息，刷新列表 */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Messages that arrive while the fragment is hidden are skipped; onHiddenChanged
            // rebuilds the list when it is shown again.
            if (!isHidden()) {
                refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        conversationList = (ListView) view.findViewById(R.id.lv_conversation);
        conversationList.setEmptyView(view.findViewById(R.id.tv_empty));
        conversationList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here so the fragment stops reacting once paused; onResume adds it back.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        conversations.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, EaseUser> contacts = ChatHelper.getInstance().getContactList();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = conversation.getLastMessage();
            // Conversations with no message are skipped in both lists, which keeps the two
            // aligned.
            if (last == null) {
                continue;
            }
            String id = conversation.conversationId();
            EaseUser user = contacts.get(id);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
            // Label choice: a group's name first, then the contact's nickname, else the raw
            // conversation id.
            String name = group != null ? group.getGroupName()
                    : user != null && user.getNickname() != null ? user.getNickname() : id;
            int unread = conversation.getUnreadMsgCount();
            Map<String, String> row = new HashMap<>();
            // For example, name 张三 with 3 unread shows 张三（3条未读）, and zero unread shows the bare
            // name.
            row.put("name", unread > 0 ? name + "（" + unread + "条未读）" : name);
            // Only text bodies show their content; any other body type shows [消息].
            row.put("msg", last.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) last.getBody()).getMessage() : "[消息]");
            rows.add(row);
            conversations.add(conversation);
        }
        // A fresh adapter every refresh. simple_list_item_2 puts name in text1 and msg in text2.
        conversationList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "msg"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMConversation conversation = conversations.get(position);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("userId", conversation.conversationId());
        // chatType is added only for group chats. Without it, ChatActivity falls back to single
        // chat and needs the contact's profile.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
        }
        startActivity(intent);
    }
}
