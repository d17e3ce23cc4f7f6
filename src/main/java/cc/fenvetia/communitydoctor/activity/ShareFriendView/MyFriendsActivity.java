/*
 * Lists the user's chat contacts so one can be picked as the target of a drug share, then reports
 * the share outcome in a dialog. loadFriends fetches contact names through EMClient on a pool
 * thread, then on the UI thread builds friendUsers from the local ContactDao or, if any name is
 * uncached, from a DoctorApi request; refreshList sorts friendUsers and hands it to the contact
 * list. Picking a contact opens ShareFriendActivity with request code 1 and the drug extras
 * received by this screen, and onActivityResult turns its reply into a PromptDialog. If no
 * contacts were fetched, a no-network layout appears, and its retry button reruns loadFriends.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseContactList;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsActivity extends BaseActivity implements View.OnClickListener {
    private EaseContactList contactList;
    /**
     * Holds the contact names from the last successful fetch. It is written on a worker thread and
     * read on the UI thread after runOnUiThread, and stays null until a fetch succeeds.
     */
    private List<String> contacts;
    private UserEntity.User currentUser;
    /**
     * Holds the users shown in the list. It is filled from the cache or the server reply and
     * sorted in place by refreshList before being given to contactList.
     */
    private ArrayList<EaseUser> friendUsers;
    private LinearLayout noNetLayout;
    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still on screen.
     */
    private PromptDialog resultDialog;
    private ContactDao userProvider;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setContentView(R.layout.activity_my_friends);
        // The stored login supplies private_token for the friend info request and app_id for
        // leaving the user out of their own list.
        this.currentUser = SharedPrefs.getUser(getApplicationContext()).user;
        this.userProvider = new ContactDao(getApplicationContext());
        this.friendUsers = new ArrayList<>();
        initViews();
        loadFriends();
    }

    private void loadFriends() {
        ThreadPoolUtil.execute(new Runnable() {
            public void run() {
                try {
                    // On a HyphenateException, contacts keeps its previous value: null on the
                    // first load, which leads to the no-network branch, or the names from an
                    // earlier success.
                    MyFriendsActivity.this.contacts = EMClient.getInstance().contactManager().getAllContactsFromServer();
                } catch (HyphenateException ex) {
                    ex.printStackTrace();
                }
                // The list and views are touched only on the UI thread, so the result is posted
                // back there.
                MyFriendsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (MyFriendsActivity.this.contacts != null) {
                            MyFriendsActivity.this.noNetLayout.setVisibility(View.GONE);
                            MyFriendsActivity.this.friendUsers.clear();
                            for (String friendUserName : MyFriendsActivity.this.contacts) {
                                // Looks the name up in the local ContactDao; a null result starts
                                // the server request below.
                                EaseUser user = MyFriendsActivity.this.userProvider.getUser(friendUserName);
                                // At the first name missing from the cache, the whole contact list
                                // is sent to getFriendsInfo and the loop stops. Users added before
                                // that point stay in friendUsers until the server results replace
                                // them.
                                if (user == null) {
                                    // The request sends every contact name, not only the missing
                                    // one, and its callback rebuilds friendUsers from scratch.
                                    // When the request fails (isSuccess false), nothing changes
                                    // and the list built from cache stays on screen.
                                    DoctorApi.getInstance().getFriendsInfo(MyFriendsActivity.this, MyFriendsActivity.this.currentUser.private_token, (ArrayList) MyFriendsActivity.this.contacts, new DoctorApi.ResultCallback() {
                                        @Override
                                        public void onResult(String result, Boolean isSuccess) {
                                            if (isSuccess) {
                                                FriendsEntity entity = FriendsEntity.toObject(result);
                                                JSONArray friend_array = null;
                                                try {
                                                    // Holds the raw JSON of each friend. Entry i is
                                                    // paired with entity.friends.get(i), so both lists
                                                    // are read in the same order.
                                                    friend_array = new JSONObject(result).getJSONArray("friend_array");
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                }
                                                if (entity.error == 0) {
                                                    MyFriendsActivity.this.friendUsers.clear();
                                                    for (int i = 0; i < entity.friends.size(); i++) {
                                                        // Each user is keyed by app_id. Its json field wraps
                                                        // the raw server record under the key friend, next
                                                        // to the parsed profile fields.
                                                        EaseUser user = new EaseUser(entity.friends.get(i).app_id);
                                                        JSONObject json = new JSONObject();
                                                        try {
                                                            json.put("friend", friend_array.getString(i).toString());
                                                        } catch (JSONException ex2) {
                                                            ex2.printStackTrace();
                                                        }
                                                        user.json = json.toString();
                                                        user.birthday = entity.friends.get(i).birthday;
                                                        user.real_name = entity.friends.get(i).real_name;
                                                        user.nickname = entity.friends.get(i).nickname;
                                                        user.avatar = entity.friends.get(i).avatar_url;
                                                        user.sex = entity.friends.get(i).sex;
                                                        // The initial letter must be set before refreshList,
                                                        // whose sort compares it.
                                                        EaseCommonUtils.setUserInitialLetter(user);
                                                        MyFriendsActivity.this.friendUsers.add(user);
                                                    }
                                                } else if (entity.error == 100) {
                                                    // Error 100 opens HomeActivity with conflict set to
                                                    // true; friendUsers is left as it was, though
                                                    // refreshList still runs.
                                                    Intent intent = new Intent(MyFriendsActivity.this, HomeActivity.class);
                                                    intent.putExtra("conflict", true);
                                                    MyFriendsActivity.this.startActivity(intent);
                                                } else {
                                                    // For any other code, the server's debug text is
                                                    // shown as a long toast.
                                                    Toast.makeText(MyFriendsActivity.this, entity.debug, Toast.LENGTH_LONG).show();
                                                }
                                                // Runs for every successful response, whatever its
                                                // error code.
                                                MyFriendsActivity.this.refreshList();
                                            }
                                        }
                                    });
                                    break;
                                }
                                // Cached users also get their initial letter, and an entry whose
                                // app_id matches the logged-in user is left out.
                                EaseCommonUtils.setUserInitialLetter(user);
                                if (!MyFriendsActivity.this.currentUser.app_id.equals(user.app_id)) {
                                    MyFriendsActivity.this.friendUsers.add(user);
                                }
                            }
                            // Also reached after the break above, so the users found in the cache
                            // so far are sorted and shown now, then sorted again when the callback
                            // runs.
                            MyFriendsActivity.this.refreshList();
                            return;
                        }
                        // Reached when contacts is null, meaning no fetch has succeeded yet. The
                        // no-network layout with its retry button is shown, and the toast goes
                        // through the throttled helper.
                        MyFriendsActivity.this.noNetLayout.setVisibility(View.VISIBLE);
                        CommonUtils.showToastThrottled(MyFriendsActivity.this, MyFriendsActivity.this.getString(R.string.unnetwork));
                    }
                });
            }
        });
    }

    private void refreshList() {
        // Users with the same initial letter are ordered by nickname. Otherwise "#" goes after
        // every other letter, and the other letters compare as strings. Example: letters B, #, A
        // sort to A, B, #, and two A users named Bo and Al sort as Al then Bo.
        Collections.sort(this.friendUsers, new Comparator<EaseUser>() {
            public int compare(EaseUser lhs, EaseUser rhs) {
                return compareUsers(lhs, rhs);
            }

            public int compareUsers(EaseUser lhs, EaseUser rhs) {
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNickname().compareTo(rhs.getNickname());
                }
                if ("#".equals(lhs.getInitialLetter())) {
                    return 1;
                }
                if ("#".equals(rhs.getInitialLetter())) {
                    return -1;
                }
                return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
            }
        });
        // contactList is initialised again with the sorted list on each refresh.
        this.contactList.init(this.friendUsers);
    }

    private void initViews() {
        this.contactList = (EaseContactList) findViewById(R.id.friend_list);
        this.noNetLayout = (LinearLayout) findView(R.id.nonet);
        ((Button) findView(R.id.btn_renet)).setOnClickListener(this);
        final EditText queryInput = (EditText) findViewById(R.id.query);
        final ImageButton clearButton = (ImageButton) findViewById(R.id.search_clear);
        // The drug extras are read once here and captured by the item click listener below, which
        // passes them on to ShareFriendActivity.
        final String drugname = getIntent().getStringExtra("drugname");
        final String drugcompany = getIntent().getStringExtra("drugcompany");
        final String drugcode = getIntent().getStringExtra("drugcode");
        queryInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text filters the contact list on each change.
                MyFriendsActivity.this.contactList.filter(s);
                // The clear button is visible only while the query is non-empty. When hidden it
                // is INVISIBLE, so its space is kept.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides this button.
                queryInput.getText().clear();
                MyFriendsActivity.this.hideKeyboard();
            }
        });
        this.contactList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the list may be filtered, so the clicked item comes from the adapter
                EaseUser user = (EaseUser) adapterView.getItemAtPosition(position);
                // When this screen was opened with fromShareFriend set to true, tapping a contact
                // does nothing.
                if (!MyFriendsActivity.this.getIntent().getBooleanExtra("fromShareFriend", false)) {
                    Intent intent = new Intent(MyFriendsActivity.this, ShareFriendActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("drugname", drugname);
                    intent.putExtra("drugcompany", drugcompany);
                    intent.putExtra("drugcode", drugcode);
                    // Request code 1 is the one onActivityResult checks before reading the share
                    // reply.
                    MyFriendsActivity.this.startActivityForResult(intent, 1);
                    MyFriendsActivity.this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A positive score shows the score with share result 102, and a score of
        // 0 or less gives 103. With no score and a nonzero "error" (404 when absent), the result
        // is 104. With no score and error 0, the dialog shows with no share result set.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            this.resultDialog = new PromptDialog(this, 4);
            String score = data.getStringExtra("score");
            if (!TextUtils.isEmpty(score)) {
                // score holds the credits string that ShareFriendActivity returns from the server,
                // read here as a number of points.
                if (Integer.parseInt(score) > 0) {
                    this.resultDialog.setContent(score);
                    this.resultDialog.setShareResult(102);
                } else {
                    this.resultDialog.setShareResult(103);
                }
            } else if (data.getIntExtra("error", 404) != 0) {
                this.resultDialog.setShareResult(104);
            }
            this.resultDialog.show();
        }
    }

    private void initTitleBar() {
        // The title is left unchanged when BaseActivity provides no titleBar.
        if (this.titleBar != null) {
            ((TextView) this.titleBar.findViewById(R.id.tv_midtitle)).setText("分享好友");
            ((TextView) this.titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a share result dialog still on screen so it does not outlive the activity.
        if (this.resultDialog != null) {
            this.resultDialog.dismissIfShowing();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // The retry button on the no-network layout reruns the whole load.
            case R.id.btn_renet:
                loadFriends();
                return;
            default:
                return;
        }
    }
}
