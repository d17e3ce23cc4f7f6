/*
 * Shows the profile of the doctor named by the appid extra and offers either a chat or a friend
 * request. onCreate checks the ID against the chat contact map to decide friendship, then sets up
 * the title and views. It then requests the doctor's details with the user's private token. A
 * successful reply fills the avatar, the name and the pager's profile fields. Error 100 opens
 * HomeActivity with the conflict extra, and any other failure shows a retry layout.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.MainFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.StarDoctorViewpager;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VerifyFriendActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

public class StarDoctorActivity extends BaseActivity implements View.OnClickListener {

    private String appId;
    private Button startTalkButton;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private Map<String, EaseUser> contactMap;
    private boolean isFriend, fromGroup;
    private StarDoctorViewpager doctorPager;
    private LinearLayout noNetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_doctor);
        contactMap = ChatHelper.getInstance().getContactList();
        appId = getIntent().getStringExtra("appid");
        // isFriend is computed once, before initViews, which uses it to label the button. The
        // label does not change while this activity stays open.
        isFriend = contactMap.containsKey(appId);
        setupTitleBar();
        initViews();
        loadDoctor();
    }

    private void loadDoctor() {
        DoctorApi.getInstance().getOneFriendInfo(this, userHolder.user.private_token, appId, friendCallback);
    }

    DoctorApi.ResultCallback friendCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            if (success){
                FriendsEntity entity = FriendsEntity.toObject(result);
                if (entity.error == 0){
                    noNetLayout.setVisibility(View.GONE);
                    avatarView.setImageURI(Uri.parse(entity.friend.avatar_url));
                    nameText.setText(entity.friend.nickname);
                    doctorPager.setSexText(entity.friend.sex);
                    doctorPager.setDistrictText(entity.friend.district);
                    doctorPager.setHospitalText(entity.friend.doctor_hospital);
                    doctorPager.setOfficeText(entity.friend.doctor_department);
                    doctorPager.setTitleText(entity.friend.doctor_title);
                    // Brief and skill are optional. When the intro is missing or a text is empty,
                    // the pager keeps its current value for that field.
                    if (entity.friend.doctor_intro != null){
                        if (!TextUtils.isEmpty(entity.friend.doctor_intro.brief))
                            doctorPager.setBriefText(entity.friend.doctor_intro.brief);
                        if (!TextUtils.isEmpty(entity.friend.doctor_intro.skill))
                            doctorPager.setSkillText(entity.friend.doctor_intro.skill);
                    }
                }else if (entity.error == 100){
                    Intent intent = new Intent(StarDoctorActivity.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }else {
                    noNetLayout.setVisibility(View.VISIBLE);
                }

            }else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initViews() {
        startTalkButton = (Button) findView(R.id.btn_starttalk);
        // The button is made visible and given the click listener in both cases. Only non-friends
        // get the add friend label; friends keep the text from the layout.
        startTalkButton.setVisibility(View.VISIBLE);
        startTalkButton.setOnClickListener(this);
        if (!isFriend) startTalkButton.setText(R.string.add_friend);
        avatarView = (SimpleDraweeView) findView(R.id.sdv_avatar);
        nameText = (TextView) findView(R.id.doctor_name);
        doctorPager = (StarDoctorViewpager) findView(R.id.viewpager);
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        Button button = (Button) findView(R.id.btn_renet);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the activity was given an appid.
                if (!TextUtils.isEmpty(appId))
                    loadDoctor();
            }
        });

    }

    private void setupTitleBar() {
        // titleBar comes from the base activity, and when it is null the title bar is left
        // unchanged. Otherwise the middle title is set to 医生信息 and the right-hand icon is hidden.
        if (titleBar != null) {
            TextView titleText = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            titleText.setText("医生信息");
            View view = titleBar.findViewById(R.id.iv_rightitle);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_starttalk:
                // This uses the isFriend value from onCreate, so a doctor who becomes a friend
                // after this screen opened still leads to VerifyFriendActivity until the screen is
                // reopened. fromGroup is always set to true before it is sent as fromGroupMember.
                if (isFriend) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("userId", appId);
                    fromGroup = true;
                    intent.putExtra("fromGroupMember", fromGroup);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, VerifyFriendActivity.class);
                    intent.putExtra("appid", appId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the callback. The null check does not change the
        // result.
        if (friendCallback != null)
            friendCallback = null;
    }
}
