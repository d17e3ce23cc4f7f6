/*
 * Lists the groups the chat SDK holds locally and reacts to a tap in one of two ways. Normally the
 * tap opens a group chat. When launched with isShareInApp set, the tap opens a ShareDialog. That
 * dialog calls back into onShare, which builds a card message from the launching intent's extras
 * and sends it to the chosen group. selectedGroup is set on every tap and read later in onShare,
 * so the dialog must come from a tap first.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.ShareDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组：点击进入群聊。分享模式（isShareInApp，带details、product_id、promotion_name、promotion_id）下，
 * 点击后把商品或活动卡片分享到该群，发送成功返回RESULT_OK。
 */
public class GroupsActivity extends BaseActivity implements AdapterView.OnItemClickListener, ShareDialog.ShareListener {
    /**
     * Its empty view is tv_empty, so an empty group list shows that text instead of a blank list.
     */
    private ListView listView;
    /**
     * Holds the same order as the adapter's names, so a tapped position indexes straight into it.
     */
    private List<EMGroup> groups;
    /**
     * Set on each tap; onShare relies on it to address the message and its dialog label.
     */
    private EMGroup selectedGroup;
    /**
     * Kept as a field so the send callback can dismiss the dialog once delivery succeeds.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("我的群组");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
        listView = findView(R.id.list);
        listView.setEmptyView(findView(R.id.tv_empty));
        listView.setOnItemClickListener(this);
    }

    /** 每次回到本页都重新读取群组（可能刚退出或解散了群） */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so groups and the adapter stay index-aligned even after
        // membership changes.
        groups = EMClient.getInstance().groupManager().getAllGroups();
        List<String> names = new ArrayList<>();
        for (EMGroup group : groups) {
            names.add(group.getGroupName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedGroup = groups.get(position);
        // A missing extra defaults to false, so plain launches always take the open-chat path.
        if (!getIntent().getBooleanExtra("isShareInApp", false)) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("chatType", EaseConstant.CHATTYPE_GROUP)
                    .putExtra("userId", selectedGroup.getGroupId()));
            return;
        }
        // The details extra may be absent; the promotion id and name are passed alongside it for
        // the dialog to show.
        shareDialog = new ShareDialog(this, (DetailsEntity) getIntent().getSerializableExtra("details"),
                getIntent().getStringExtra("promotion_id"), getIntent().getStringExtra("promotion_name"));
        shareDialog.show();
        // Set after show(), so the name view is written once the dialog is on screen.
        shareDialog.getNameView().setText("发送给：" + selectedGroup.getGroupName());
        shareDialog.setListener(this);
    }

    /** 与好友分享（MyFriendsListActivity）相同的卡片消息，发往群 */
    @Override
    public void onShare(String content) {
        DetailsEntity details = (DetailsEntity) getIntent().getSerializableExtra("details");
        String promotionName = getIntent().getStringExtra("promotion_name");
        // The body is a fixed marker; the card's real content travels in the attributes set below.
        EMMessage message = EMMessage.createTxtSendMessage("shareInApp", selectedGroup.getGroupId());
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("is_share_in_app", true);
        // Product fields are added only when a details extra exists; a promotion-only share sends
        // just the promotion attributes.
        if (details != null) {
            message.setAttribute("title", details.info.name);
            message.setAttribute("icon", details.product.pics.get(0));
            message.setAttribute("product_spec_id", details.product.current_spec_id);
        }
        message.setAttribute("content", content);
        message.setAttribute("product_id", getIntent().getStringExtra("product_id"));
        message.setAttribute("promotion_id", getIntent().getStringExtra("promotion_id"));
        // Runs after the product title, so a non-empty promotion name wins. For example, product
        // "A" with promotion "B" ends up titled "B".
        if (!TextUtils.isEmpty(promotionName)) {
            message.setAttribute("title", promotionName);
        }
        // The status callback is attached before sendMessage so that both outcomes are reported.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success the result is RESULT_OK and the screen closes, handing control back
                // to the caller.
                shareDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                // On failure the dialog and screen stay open, so the user can try again.
                CommonUtils.showToastThrottled(getApplicationContext(), "分享失败，请稍后再试");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
