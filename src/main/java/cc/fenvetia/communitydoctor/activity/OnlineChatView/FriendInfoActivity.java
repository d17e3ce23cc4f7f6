/*
 * Shows a private-chat settings and profile screen for the user named by the "appid" extra,
 * reusing TalkPrivateSettingActivity's views and fields. It records whether that id is in
 * ChatHelper's contact list, sets fromGroupMember, then fills friendInfo and calls fillUserInfo.
 * The current user's own id is filled from stored data without a request. Any other id is fetched
 * with getOneFriendInfo, and retry repeats that load.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

import com.hyphenate.easeui.domain.EaseUser;

public class FriendInfoActivity extends TalkPrivateSettingActivity {
    private FriendsEntity friendsEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appId = getIntent().getStringExtra("appid");
        // isContact is true only when the contact map has this id as a key.
        isContact=ChatHelper.getInstance().getContactList().containsKey(appId);
        fromGroupMember = true;
        loadFriendInfo(appId);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFriendInfo(appId);
            }
        });
    }

    private void loadFriendInfo(String appId) {
        // userHolder is inherited. When the id is the current user's own, the profile is built
        // locally and no request is made.
        if(userHolder.user.app_id.equals(appId)){
            friendInfo = new EaseUser(userHolder.user.app_id);
            friendInfo.nickname = userHolder.user.nickname;
            friendInfo.avatar = userHolder.user.avatar_url;
            friendInfo.birthday = userHolder.user.birthday;
            friendInfo.real_name = userHolder.user.real_name;
            friendInfo.sex = userHolder.user.sex;
            fillUserInfo();
        }else{
            DoctorApi.getInstance().getOneFriendInfo(this, userHolder.user.private_token, appId, new DoctorApi.ResultCallback() {
                @Override
                public void onResult(String json, Boolean isSuccess) {
                    if(isSuccess){
                        noNetLayout.setVisibility(View.GONE);
                        friendsEntity = FriendsEntity.toObject(json);
                        // Error 0 fills the screen, and error 100 opens HomeActivity with the
                        // "conflict" flag. Other codes, like failed requests, show the no-network
                        // layout so the user can retry.
                        if(friendsEntity.error == 0 ){
                            fillFromFriend(friendsEntity);
                            fillUserInfo();
                        }else if (friendsEntity.error == 100) {
                            Intent conflict = new Intent(FriendInfoActivity.this, HomeActivity.class);
                            conflict.putExtra("conflict", true);
                            startActivity(conflict);
                        }else{
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void fillFromFriend(FriendsEntity friendsEntity) {
        // Copies only nickname, avatar, birthday, real name and sex, the same fields the local
        // branch sets.
        friendInfo = new EaseUser(friendsEntity.friend.app_id);
        friendInfo.nickname = friendsEntity.friend.nickname;
        friendInfo.avatar = friendsEntity.friend.avatar_url;
        friendInfo.birthday = friendsEntity.friend.birthday;
        friendInfo.real_name = friendsEntity.friend.real_name;
        friendInfo.sex = friendsEntity.friend.sex;
    }

}
