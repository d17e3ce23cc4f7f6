/*
 * Shows friend search results in a list and opens a person's profile when a row is tapped. Results
 * come from two sources. One is the "content" keyword extra, sent to DoctorApi.findFriends with
 * the fixed arguments 1 and 20. The other is a serialized FriendsEntity passed as "friendentity".
 * Both refill the same friends list that the adapter shows, so when both extras are present,
 * whichever answer is applied last decides what is shown.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView.BasePersonInfoActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.adapter.FriendAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Description : 搜索联系人
 */
public class ContactResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FriendAdapter adapter;
    /**
     * Backing list for FriendAdapter; search and showResult both clear and refill this same
     * instance.
     */
    private ArrayList<FriendsEntity.Friend> friends;
    /**
     * Holds the last search answer; the local of the same name in onCreate is a separate variable.
     */
    private FriendsEntity friendsEntity;
    private UserEntity.User currentUser;
    /**
     * Kept so that retry can repeat the same search.
     */
    private String keyword;
    private  LinearLayout noNetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_result);
        currentUser = SharedPrefs.getUser(getApplicationContext()).user;
        friends = new ArrayList<>();
        initTitle();
        initViews();
        keyword = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
        FriendsEntity friendsEntity = (FriendsEntity) getIntent().getSerializableExtra("friendentity");
        if (friendsEntity != null) {
            showResult(friendsEntity);
        }
    }


    private void initViews() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findView(R.id.lv_searchfriends);
        // Pull gestures are disabled, so the widget acts only as a list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        noNetLayout= (LinearLayout) findView(R.id.nonet);
        Button retryButton = (Button) findView(R.id.btn_renet);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry does nothing when there was no keyword, for example when results came only
                // from the passed entity.
                if (!TextUtils.isEmpty(keyword))
                    search(keyword);
            }
        });
    }

    private void initTitle() {
        if (titleBar != null) {
            View iv_rightitle = findView(R.id.iv_rightitle);
            iv_rightitle.setVisibility(View.GONE);
            TextView tv_midtitle = (TextView) findView(R.id.tv_midtitle);
            tv_midtitle.setText("搜索结果");
        }
    }

    private void search(String keyword) {
        DoctorApi.getInstance().findFriends(this, currentUser.private_token, keyword, 1, 20, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String json, Boolean isSuccess) {
                if (isSuccess) {
                    friendsEntity = FriendsEntity.toObject(json);
                    // Error 0 replaces the rows and installs a new adapter each time. Error 3 only
                    // shows the server's debug text. Error 5 empties the list and redraws only if
                    // an adapter already exists. Other codes change nothing.
                    if (friendsEntity.error == 0) {
                        noNetLayout.setVisibility(View.GONE);
                        if (friends.size() > 0) {
                            friends.clear();
                        }
                        friends.addAll(friendsEntity.friends);
                        adapter = new FriendAdapter(ContactResultActivity.this, friends);
                        listView.setAdapter(adapter);

                    } else if (friendsEntity.error == 3) {
                        CommonUtils.showToastThrottled(ContactResultActivity.this, friendsEntity.debug);
                    } else if (friendsEntity.error == 5) {
                        friends.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // A failed request shows the no-network layout with its retry button; existing
                    // rows stay in place.
                    noNetLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void showResult(FriendsEntity friendsEntity) {
        // Only error 0 is shown; other codes leave the list as it was. An existing adapter is just
        // notified, since it already wraps this friends list.
        if (friendsEntity.error == 0 ) {
            if (friends.size() > 0) {
                friends.clear();
            }
            friends.addAll(friendsEntity.friends);
            if (adapter == null) {
                adapter = new FriendAdapter(ContactResultActivity.this, friends);
                listView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (friends != null) {
            // The row index is position - 1, which assumes one header row ahead of the data rows
            // in this list.
            FriendsEntity.Friend friend = friends.get(position - 1);
            // The profile screen receives the Friend record and a flag marking it as opened from
            // the search results.
            startActivity(new Intent(ContactResultActivity.this, BasePersonInfoActivity.class)
                    .putExtra("friendInfo", friend)
                    .putExtra("fromAddContactActivity", true));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
