/*
 * Opens the chat only once the peer's profile is cached. A group chat, or a contact already in
 * ContactDao, shows ChatFragment at once. Otherwise the friend's info is fetched with the saved
 * user's private_token, stored as an EaseUser, and then the fragment is added. A failed or empty
 * reply shows a network toast and closes the screen.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.os.Bundle;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.Fragment.ChatFragment;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;

/**
 * 聊天界面：承载ChatFragment，Intent的extras（userId、chatType、fromGroupMember、forward_msg_id…）
 * 原样作为fragment参数。单聊时ChatFragment从资料缓存读取对方资料，未缓存时先向服务器取得并缓存。
 */
public class ChatActivity extends EaseBaseActivity {
    /**
     * Points at the most recently created instance and is cleared in onDestroy.
     */
    public static ChatActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        instance = this;
        // After recreation the fragment manager restores ChatFragment itself, so adding another
        // would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        final String userId = getIntent().getStringExtra("userId");
        final ContactDao contactDao = new ContactDao(this);
        if (getIntent().getIntExtra("chatType", EaseConstant.CHATTYPE_SINGLE) != EaseConstant.CHATTYPE_SINGLE
                || contactDao.getUser(userId) != null) {
            showChat();
            return;
        }
        DoctorApi.getInstance().getOneFriendInfo(this, SharedPrefs.getUser(this).user.private_token, userId,
                new DoctorApi.ResultCallback() {
                    @Override
                    public void onResult(String result, Boolean isSuccess) {
                        FriendsEntity entity = isSuccess ? FriendsEntity.toObject(result) : null;
                        if (entity != null && entity.friend != null) {
                            EaseUser user = new EaseUser(userId);
                            user.nickname = entity.friend.nickname;
                            user.avatar = entity.friend.avatar_url;
                            // The whole response text is kept as the contact's json.
                            user.json = result;
                            contactDao.saveContact(user);
                            showChat();
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.unnetwork, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    private void showChat() {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss is used because showChat can run from the network callback after
        // the activity state was saved.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so an older instance's destroy cannot wipe a
        // newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }
}
