/*
 * Shows the signed-in user's chat contacts as a sorted, searchable list and sends a shared product
 * or promotion to a chosen friend as a chat text message. onCreate reads the share data from the
 * launching intent. loadContacts then fetches contact usernames from the chat server on a pool
 * thread and builds users on the UI thread, either from the local ContactDao or, when a contact is
 * missing there, from the friend-info API; refreshList sorts users and hands them to contactList.
 * Tapping a row stores selectedUser and opens a ShareDialog, whose onShare callback calls
 * sendShareMessage; that method relies on selectedUser and shareDialog having been set by the tap.
 * A successful share, from this screen or from the group screen, sets RESULT_OK and finishes.
 */
package cc.fenvetia.communitydoctor.activity.ShareInAppView;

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

import cc.fenvetia.communitydoctor.CustomUi.ContactItemView;
import cc.fenvetia.communitydoctor.CustomUi.ShareDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.GroupsActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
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

public class MyFriendsListActivity extends BaseActivity implements View.OnClickListener,ShareDialog.ShareListener {

    private EaseContactList contactList;
    /**
     * Rows handed to contactList; loadContacts rebuilds it and refreshList reorders it in place,
     * always on the UI thread.
     */
    private ArrayList<EaseUser> users;
    private ContactDao userInfoProvider;
    private UserEntity.User currentUser;
    /**
     * Usernames from the last successful server fetch; a fetch that throws leaves the previous
     * value, so only a failure before any success leaves it null.
     */
    private List<String> contactUsernames;
    private ContactItemView myGroupsItem;
    private ShareDialog shareDialog;
    /**
     * Friend from the latest row tap; sendShareMessage addresses the message to its app_id.
     */
    private EaseUser selectedUser;
    /**
     * Built on the first send and reused for every later message, so its onSuccess always works
     * with the current shareDialog field.
     */
    private EMCallBack sendCallback;
    /**
     * Share data from the launching intent; it goes unchanged to GroupsActivity and is copied into
     * the message attributes.
     */
    private DetailsEntity details;
    private String productId;
    private String promotionId;
    private String promotionName;
    private LinearLayout noNetworkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitleBar works only on the inherited titleBar, not on this layout's views, so it can
        // run before setContentView.
        initTitleBar();
        setContentView(R.layout.activity_my_friends_list);
        myGroupsItem = (ContactItemView) findViewById(R.id.my_groups);
        myGroupsItem.getAvatar().setBackgroundResource(R.drawable.group_avatar);
        details = (DetailsEntity) getIntent().getSerializableExtra("detailsEntity");
        productId = getIntent().getStringExtra("product_id");
        promotionId = getIntent().getStringExtra("promotion_id");
        promotionName = getIntent().getStringExtra("promotion_name");
        myGroupsItem.getNameView().setText(getString(R.string.The_new_group_chat));
        myGroupsItem.setOnClickListener(this);
        // currentUser must be set before loadContacts, whose UI-thread step reads its
        // private_token and app_id.
        currentUser = SharedPrefs.getUser(getApplicationContext()).user;
        userInfoProvider = new ContactDao(getApplicationContext());
        users = new ArrayList<>();
        // initViews must run before loadContacts because the UI-thread step uses contactList and
        // noNetworkLayout.
        initViews();
        loadContacts();
    }

    private void loadContacts(){
        // The server call blocks, so it runs off the main thread; the results are applied through
        // runOnUiThread because users and the views are touched only there.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                /*从环信服务器加载好友列表*/
                try {
                    contactUsernames= EMClient.getInstance().contactManager().getAllContactsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null here means no fetch has succeeded yet; the no-network layout with
                        // its retry button is shown instead of the list.
                        if(contactUsernames != null){
                            noNetworkLayout.setVisibility(View.GONE);
                            // Clearing first keeps a retry from appending a second copy of each
                            // contact.
                            users.clear();
                            /**
                             * 从本地数据库获取好友列表
                             * 若本地数据库为空，从服务器上加载
                             * */
                            for (String username : contactUsernames) {
                                // Each username is looked up in the local contact database; null
                                // means that contact is not stored locally.
                                EaseUser user = userInfoProvider.getUser(username);
                                // A single contact missing from the local database triggers one
                                // request for the whole username list, and the loop stops there.
                                // The response then replaces users with the server's friends.
                                if (user == null) {
                                    DoctorApi.getInstance().getFriendsInfo(MyFriendsListActivity.this, currentUser.private_token, (ArrayList<String>)contactUsernames,
                                            new DoctorApi.ResultCallback() {
                                        @Override
                                        public void onResult(String json, Boolean isSuccess) {
                                            if (isSuccess) {
                                                FriendsEntity friendsEntity = FriendsEntity.toObject(json);
                                                JSONArray jsonArray = null;
                                                try {
                                                    // The loop below reads entry i of both this array
                                                    // and friendsEntity.friends, pairing them by
                                                    // position; if parsing fails, jsonArray stays null.
                                                    jsonArray = new JSONObject(json).getJSONArray("friend_array");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Error 0 rebuilds users from the response, 100
                                                // opens HomeActivity with the conflict flag, and any
                                                // other code shows the server's debug text.
                                                if (friendsEntity.error == 0) {
                                                    users.clear();
                                                    for (int i = 0; i < friendsEntity.friends.size(); i++) {
                                                        EaseUser user = new EaseUser(friendsEntity.friends.get(i).app_id);
                                                        JSONObject object = new JSONObject();
                                                        try {
                                                            // Each row keeps the server's raw friend entry,
                                                            // wrapped as {"friend": ...}, in user.json.
                                                            object.put("friend", jsonArray.getString(i).toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        user.json = object.toString();
                                                        user.birthday = friendsEntity.friends.get(i).birthday;
                                                        user.real_name = friendsEntity.friends.get(i).real_name;
                                                        user.nickname = friendsEntity.friends.get(i).nickname;
                                                        user.avatar = friendsEntity.friends.get(i).avatar_url;
                                                        user.sex = friendsEntity.friends.get(i).sex;
                                                        // Sets the initial letter that refreshList sorts on
                                                        // and the list groups by.
                                                        EaseCommonUtils.setUserInitialLetter(user);
                                                        users.add(user);
                                                    }
                                                } else if(friendsEntity.error == 100){
                                                    Intent intent = new Intent(MyFriendsListActivity.this, HomeActivity.class);
                                                    intent.putExtra("conflict",true);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(MyFriendsListActivity.this,friendsEntity.debug,Toast.LENGTH_LONG).show();
                                                }
                                                // On a non-zero error code, users was not cleared
                                                // here, so the list shows the local contacts added
                                                // before the loop broke off.
                                                refreshList();
                                            }
                                        }
                                    });
                                    // After the break, the refreshList below still shows the
                                    // contacts found locally so far until the response arrives.
                                    break;
                                } else {
                                    EaseCommonUtils.setUserInitialLetter(user);
                                    // The signed-in user's own entry is left out of the locally
                                    // built list.
                                    if (!currentUser.app_id.equals(user.app_id)) {
                                        users.add(user);
                                    }
                                }
                            }
                            refreshList();
                        } else {
                            noNetworkLayout.setVisibility(View.VISIBLE);
                            CommonUtils.showToastThrottled(MyFriendsListActivity.this,getString(R.string.unnetwork));
                        }
                    }
                });
            }
        });
    }

    /*刷新数据*/
    private void refreshList(){
        /*对联系人(users)根据首字母进行排序*/
        Collections.sort(users, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Same initial letter sorts by nickname; otherwise "#" always goes last and other
                // letters sort by string order, so initials B, #, A end up as A, B, #.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNickname().compareTo(rhs.getNickname());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });
        /*在列表页显示contacts*/
        contactList.init(users);
    }

    private void initViews(){
        contactList = (EaseContactList) findViewById(R.id.friend_list);
        /*断网页面及按钮*/
        noNetworkLayout = (LinearLayout) findView(R.id.nonet);
        Button btnReNet = (Button) findView(R.id.btn_renet);
        btnReNet.setOnClickListener(this);
        /*搜索列表*/
        final EditText query = (EditText) findViewById(R.id.query);
        final ImageButton clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every keystroke, and the clear button is visible only while
                // the query has text.
                contactList.filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides the clear button.
                query.getText().clear();
                hideKeyboard();
            }
        });
        contactList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // The item is read from the adapter, which reflects the current filter, so the
               // tapped friend is returned even while a search narrows the list.
               selectedUser = (EaseUser) adapterView.getItemAtPosition(position);
                // A new dialog is built for each tap with the current share data; setListener
                // routes its onShare back to this activity.
                shareDialog = new ShareDialog(MyFriendsListActivity.this,details,promotionId,promotionName);
                shareDialog.show();
                shareDialog.getNameView().setText("发送给："+selectedUser.nickname);
                shareDialog.setListener(MyFriendsListActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        // Request code 0 is the GroupsActivity launch in onClick; when a share there succeeds,
        // this screen closes with the same result.
        if(requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    };

    private void initTitleBar(){
        if (titleBar!=null){
            TextView mid_title =  (TextView)titleBar.findViewById(R.id.tv_midtitle);
            TextView right_title =  (TextView)titleBar.findViewById(R.id.iv_rightitle);
            right_title.setVisibility(View.GONE);
            mid_title.setText("分享好友");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; the dialog itself is not dismissed here.
        if(shareDialog != null){
            shareDialog = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_groups:
                //进入群聊列表页面
                Intent intent = new Intent(MyFriendsListActivity.this, GroupsActivity.class);
                intent.putExtra("isShareInApp",true);
                intent.putExtra("details", details);
                intent.putExtra("product_id", productId);
                intent.putExtra("promotion_name", promotionName);
                intent.putExtra("promotion_id", promotionId);
                // Request code 0 is what onActivityResult checks for.
                startActivityForResult(intent,0);
                break;
            case R.id.btn_renet:
                // The retry button reruns the whole fetch, including the local and server lookups.
                loadContacts();
                break;
            default:
                break;
        }
    }

    private void sendShareMessage(String content){
        // The text body is the fixed "shareInApp"; the share content travels in the attributes set
        // below.
        EMMessage message = EMMessage.createTxtSendMessage("shareInApp",selectedUser.app_id);
        message.setAttribute("is_share_in_app",true);
        if(details != null) {
            // Title, icon and spec come from details, with the icon being the first product
            // picture.
            message.setAttribute("title", details.info.name);
            message.setAttribute("icon", details.product.pics.get(0));
            message.setAttribute("product_spec_id", details.product.current_spec_id);
        }
        message.setAttribute("content",content);
        message.setAttribute("product_id", productId);
        message.setAttribute("promotion_id", promotionId);
        if(!TextUtils.isEmpty(promotionName)){
            // A non-empty promotionName replaces the product title set above.
            message.setAttribute("title",promotionName);
        }
        if(sendCallback == null){
            sendCallback = new EMCallBack() {
                @Override
                public void onSuccess() {
                    // On success the dialog closes and the caller receives RESULT_OK.
                    shareDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String error) {
                    // On failure the dialog stays open and the activity keeps running, so the user
                    // can send again.
                    CommonUtils.showToastThrottled(getApplicationContext(),"分享失败，请稍后再试");

                }
            };
        }
        message.setMessageStatusCallback(sendCallback);
        EMClient.getInstance().chatManager().sendMessage(message);
    }


    @Override
    public void onShare(String message) {
        // Called by ShareDialog with its message text, which goes out as the content attribute.
        sendShareMessage(message);
    }
}
