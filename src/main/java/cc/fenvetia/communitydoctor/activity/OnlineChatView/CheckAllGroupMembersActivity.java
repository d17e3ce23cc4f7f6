/*
 * Shows the members of one chat group, named by the "groupId" intent extra, as a sorted contact
 * list. A pool thread fetches the group from the Hyphenate server. The UI thread then sends the
 * member ids to DoctorApi.getFriendsInfo, turns each returned friend into an EaseUser and records
 * the friend under its app id. users and friendsById are shared state: loadMembers refills both,
 * sortAndShow sorts users and hands the list to contactList, and a row click looks up the friend
 * by the clicked user's app id. onCreate must run initViews before loadMembers, because the load
 * callbacks touch noNetLayout and contactList.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView.BasePersonInfoActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseContactList;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAllGroupMembersActivity extends BaseActivity {
    private ContactDao helper;
    /**
     * Last group fetched from the server. It is only assigned when the fetch does not throw, so
     * after a failed retry it still holds the earlier result, and it is null after a first
     * failure.
     */
    private EMGroup group;
    private String groupId;
    private LinearLayout noNetLayout;
    private UserEntity.User currentUser;
    private EaseContactList contactList;
    /**
     * Rows shown in the list, in display order once sortAndShow has run; the position of a clicked
     * row indexes this list.
     */
    private ArrayList<EaseUser> users;
    /**
     * Server friend records keyed by app id, looked up when a member row is clicked and passed to
     * the profile screen.
     */
    private Map<String, FriendsEntity.Friend> friendsById;
    private ListView listView;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_all_group_members);
        groupId = getIntent().getStringExtra("groupId");
        helper = new ContactDao(getApplicationContext());

        // The stored user's private_token authenticates the friend-info request.
        currentUser = SharedPrefs.getUser(getApplicationContext()).user;
        users = new ArrayList<>();
        friendsById = new HashMap<>();
        initTitle();
        initViews();
        loadMembers();
    }

    private void loadMembers() {
        // The group lookup is a blocking network call, so it runs on the pool; every view change
        // goes back through runOnUiThread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                } catch (HyphenateException e) {
                    // On failure the no-network layout with its retry button is shown, and the
                    // step below still runs afterwards.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                }
                // Runs after both success and failure. With a null group it skips the request and
                // just redraws the current list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (group != null) {
                            noNetLayout.setVisibility(View.GONE);
                            ArrayList<String> memberContacts = (ArrayList<String>) group.getMembers();
                            // Both collections are emptied before the request, so a retry replaces
                            // rows rather than appending to them.
                            users.clear();
                            friendsById.clear();
                            DoctorApi.getInstance().getFriendsInfo(CheckAllGroupMembersActivity.this, currentUser.private_token, memberContacts, new DoctorApi.ResultCallback() {
                                @Override
                                public void onResult(String json, Boolean isSuccess) {
                                    if (isSuccess) {
                                        FriendsEntity friendsEntity = FriendsEntity.toObject(json);
                                        // The raw friend_array is read alongside the parsed entity
                                        // so each row can keep its own JSON. Entry i of the array
                                        // is paired with friendsEntity.friends.get(i), so both must have
                                        // the same order and length.
                                        JSONArray array = null;
                                        try {
                                            JSONObject object = new JSONObject(json);
                                            array = object.getJSONArray("friend_array");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Error 0 is the only code that adds rows. Each friend
                                        // becomes one EaseUser whose json field holds that
                                        // friend's raw array entry under the key "friend".
                                        if (friendsEntity.error == 0) {
                                            for (int i = 0; i < friendsEntity.friends.size(); i++) {
                                                EaseUser user = new EaseUser(friendsEntity.friends.get(i).app_id);
                                                JSONObject extObject = new JSONObject();
                                                try {
                                                    extObject.put("friend", array.getString(i).toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                user.json = extObject.toString();
                                                user.birthday = friendsEntity.friends.get(i).birthday;
                                                user.real_name = friendsEntity.friends.get(i).real_name;
                                                user.nickname = friendsEntity.friends.get(i).nickname;
                                                user.avatar = friendsEntity.friends.get(i).avatar_url;
                                                user.sex = friendsEntity.friends.get(i).sex;
                                                user.district = friendsEntity.friends.get(i).district;
                                                user.is_doctor = friendsEntity.friends.get(i).is_doctor;
                                                user.is_patient = friendsEntity.friends.get(i).is_patient;
                                                user.is_promoter = friendsEntity.friends.get(i).is_promoter;
                                                user.doctor_title = friendsEntity.friends.get(i).doctor_title;
                                                user.doctor_department = friendsEntity.friends.get(i).doctor_department;
                                                user.doctor_hospital = friendsEntity.friends.get(i).doctor_hospital;
                                                // Sets the initial letter that the comparator in
                                                // sortAndShow groups and orders by.
                                                EaseCommonUtils.setUserInitialLetter(user);
                                                users.add(user);
                                                // Keyed by the same app_id the EaseUser was built
                                                // with, so a click can find the record. A duplicate
                                                // id keeps only the later record in the map but
                                                // leaves both rows in users.
                                                friendsById.put(user.app_id, friendsEntity.friends.get(i));
                                            }
                                        } else if (friendsEntity.error == 100) {
                                            Intent conflict = new Intent(CheckAllGroupMembersActivity.this, HomeActivity.class);
                                            conflict.putExtra("conflict", true);
                                            startActivity(conflict);
                                        } else {
                                            CommonUtils.showToastThrottled(CheckAllGroupMembersActivity.this, friendsEntity.debug);
                                        }
                                        // Redraws after every server answer, including error
                                        // codes. A failed request (isSuccess false) leaves the list
                                        // untouched.
                                        sortAndShow();
                                    }
                                }
                            });
                        } else {
                            // No group was fetched, so the list is redrawn from whatever users
                            // holds, which is empty after a first failure.
                            sortAndShow();
                        }
                    }
                });
            }
        });
    }


    /**
     * Sorts users in place and then rebuilds the list from it, so list positions match users
     * indices afterwards.
     */
    private void sortAndShow() {
        Collections.sort(users, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Equal initials order by nickname. Otherwise "#" goes after every other initial,
                // and other initials compare as strings. For example, "A" against "#" takes the
                // rhs branch and returns -1, so A comes first, while "C" against "B" returns a
                // positive value, so B comes first. The -2 start value is overwritten on every
                // path.
                int result = -2;
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    result = lhs.getNickname().compareTo(rhs.getNickname());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        result = 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        result = -1;
                    } else {
                        result = lhs.getInitialLetter().compareTo(
                                rhs.getInitialLetter());
                    }
                }
                return result;
            }
        });
        // contactList is given the sorted list, which is what ties click positions to users.
        contactList.init(users);
    }

    private void initViews() {
        contactList = (EaseContactList) findView(R.id.contact_list);
        Button retryButton = (Button) findView(R.id.btn_renet);
        // Retry reruns the whole load, including the group fetch.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMembers();
            }
        });
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        listView = contactList.getListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // users.get(position) relies on the list showing users in the same order; the size
                // check ignores clicks while nothing is loaded.
                if (users != null && users.size() > 0) {
                    // The profile screen gets the server Friend record rather than the EaseUser,
                    // plus a flag saying it was opened from the member list.
                    startActivity(new Intent(CheckAllGroupMembersActivity.this, BasePersonInfoActivity.class)
                            .putExtra("friendInfo", friendsById.get(users.get(position).app_id))
                            .putExtra("fromGroupMember", true));
                }
            }
        });

    }

    private void initTitle() {
        // titleBar comes from the base class; when it is null the title is left as it is.
        if (titleBar != null) {
            TextView tv_midtitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            // Sets the centre title to the group-members label and hides the right-hand title
            // view.
            tv_midtitle.setText("群成员");
            TextView iv_rightitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            iv_rightitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; this call and the one in onPause must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
