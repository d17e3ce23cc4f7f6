/*
 * Process-wide singleton holding the IM user name and the application context. init must run
 * first: it stores the context every other method uses. It also registers listeners that record
 * contact and group invitations through InviteMessageDao and refresh the cache when a contact is
 * added. Contact profiles live in ContactDao; getContactList joins them with the server's contact
 * names, and cacheContacts fills in missing profiles from DoctorApi. The user name is kept both in
 * the field and in SharedPrefs, and logout or reset clears both.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Context;

import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天助手：当前IM用户名、好友列表（环信好友 + 本地缓存的资料）、缓存好友资料、登出
 */
public class ChatHelper {
    private static final String KEY_USER_NAME = "chat_user_name";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ChatHelper instance;
    private Context appContext;
    private String userName;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        // 收到的好友/群邀请存入本地，供“接受邀请”读取
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                saveInvitation(new InviteMessage(username, getCurrentUserName(), null, null,
                        InviteMessage.InviteMesageStatus.BEINVITEED));
            }

            @Override
            public void onContactAdded(String username) {
                cacheContacts();
            }
        });
        EMClient.getInstance().groupManager().setGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                saveInvitation(new InviteMessage(groupId, getCurrentUserName(), groupId, inviter,
                        InviteMessage.InviteMesageStatus.GROUPINVITATION));
            }
        });
    }

    /** 保存邀请，被邀请人的邀请未读数加一 */
    private void saveInvitation(InviteMessage message) {
        // Read-then-write of the invitee's unread count, so a stored 2 becomes 3. A new dao is
        // built from appContext on every call.
        InviteMessageDao dao = new InviteMessageDao(appContext);
        dao.saveMessage(message);
        dao.saveUnreadCount(dao.getUnreadCount(message.getInvitee()) + 1, message.getInvitee());
    }

    /** 登录IM前设置，保存到本地，重启后仍可取得 */
    public void setUserName(String userName) {
        this.userName = userName;
        // Also written to prefs, so getCurrentUserName can still find it after the process
        // restarts.
        SharedPrefs.putString(appContext, KEY_USER_NAME, userName);
    }

    public String getCurrentUserName() {
        // Lookup order is the field, then prefs, then EMClient's current user. A value found in
        // prefs is kept in the field afterwards.
        if (userName == null) {
            userName = SharedPrefs.getString(appContext, KEY_USER_NAME);
        }
        return userName != null ? userName : EMClient.getInstance().getCurrentUser();
    }

    /**
     * 好友用户名 → 资料。资料取自本地缓存 ContactDao，未缓存的好友只有用户名；未登录时为空。
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> contacts = new HashMap<>();
        ContactDao contactDao = new ContactDao(appContext);
        try {
            // Asks the server for the contact names on every call. If that throws, the map holds
            // only the entries added so far, often none.
            for (String name : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
                EaseUser user = contactDao.getUser(name);
                // Uncached contacts still appear, as a bare EaseUser holding only the name.
                contacts.put(name, user != null ? user : new EaseUser(name));
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * 缓存尚未缓存的好友资料（同 GroupDeleteContactsActivity，资料JSON为 {"friend": ...}）。登录后、新增好友时调用
     */
    public void cacheContacts() {
        final ContactDao contactDao = new ContactDao(appContext);
        ArrayList<String> uncached = new ArrayList<>();
        try {
            for (String name : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
                // Only names without a cached profile are requested.
                if (!contactDao.hasContact(name)) {
                    uncached.add(name);
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        UserEntity currentUser = SharedPrefs.getUser(appContext);
        // No request is made when every contact is cached, or when no user is saved to supply
        // private_token.
        if (uncached.isEmpty() || currentUser == null) {
            return;
        }
        DoctorApi.getInstance().getFriendsInfo(appContext, currentUser.user.private_token, uncached,
                new DoctorApi.ResultCallback() {
                    @Override
                    public void onResult(String result, Boolean isSuccess) {
                        FriendsEntity friendsEntity = isSuccess ? FriendsEntity.toObject(result) : null;
                        // A failed request, a null entity or a nonzero error leaves the cache
                        // unchanged.
                        if (friendsEntity == null || friendsEntity.error != 0) {
                            return;
                        }
                        try {
                            // Pairs friends.get(i) with friend_array element i, so both need to
                            // list the friends in the same order.
                            JSONArray jsonArray = new JSONObject(result).getJSONArray("friend_array");
                            for (int i = 0; i < friendsEntity.friends.size(); i++) {
                                EaseUser user = new EaseUser(friendsEntity.friends.get(i).app_id);
                                user.nickname = friendsEntity.friends.get(i).nickname;
                                user.avatar = friendsEntity.friends.get(i).avatar_url;
                                // getString turns element i into its JSON text, so friend holds a
                                // JSON string, as in {"friend":"{...}"}.
                                user.json = new JSONObject().put("friend", jsonArray.getString(i)).toString();
                                contactDao.saveContact(user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        // Cleared before the SDK logout, so the stored name is gone whatever the callback later
        // reports.
        reset();
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    /** 清除当前用户名 */
    public void reset() {
        userName = null;
        // Prefs get null, so getCurrentUserName falls through to EMClient's current user.
        SharedPrefs.putString(appContext, KEY_USER_NAME, null);
    }
}
