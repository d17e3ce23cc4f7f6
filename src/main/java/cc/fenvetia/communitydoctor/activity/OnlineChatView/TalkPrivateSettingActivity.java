/*
 * Shows a friend's profile, passed in as the parcelable EaseUser extra "friendInfo", and offers
 * one action button for that person. onCreate finds the views first, then loadContactsFromServer
 * fetches the contact list on a worker thread to set isContact, and on success posts fillUserInfo
 * to the UI thread. On failure the no-network layout is shown, and its retry button repeats the
 * fetch. The action button accepts a pending invite when the screen was opened from a new-friend
 * message, opens ChatActivity for an existing contact, or opens VerifyFriendActivity to send a
 * request.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 * 好友资料界面
 */
public class TalkPrivateSettingActivity extends BaseActivity implements View.OnClickListener {
	protected SimpleDraweeView avatarView;
	protected TextView usernameView;
	protected TextView appIdView;
	protected TextView realNameView;
	protected TextView nicknameView;
	protected TextView sexView;
	protected TextView birthdayView;
	protected Button actionButton;
	protected LinearLayout noNetLayout;
	protected Button retryButton;

	protected EaseUser friendInfo;
	/**
	 * Stays false until the server list confirms the contact, so until then the button is labelled
	 * and handled as add-friend.
	 */
	protected boolean isContact=false;
	protected boolean fromGroupMember;
	protected boolean fromNewFriendsMsg;
	protected boolean fromAddContactActivity;
	protected UserEntity.User currentUser;

	protected ContactDao contactDao;
	protected InviteMessageDao inviteMessageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_private_setting);
		initTitleBar();
		inviteMessageDao = new InviteMessageDao(getApplicationContext());

		//获取传递参数
		Intent intent = getIntent();
		// May be null when the extra is absent; fillUserInfo and onClick then do nothing.
		friendInfo = intent.getParcelableExtra("friendInfo");
		// Used only to compare app IDs, so the button is not turned on for the user's own profile.
		currentUser = SharedPrefs.getUser(getApplicationContext()).user;
		fromNewFriendsMsg = getIntent().getBooleanExtra("fromNewFriendsMsg", false);
		fromGroupMember = getIntent().getBooleanExtra("fromGroupMember", false);
		fromAddContactActivity = getIntent().getBooleanExtra("fromAddContactActivity", false);
		contactDao = new ContactDao(getApplicationContext());

		//获取控件
		noNetLayout = (LinearLayout) findView(R.id.nonet);
		retryButton = (Button) findView(R.id.btn_renet);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadContactsFromServer();
			}
		});

		// Must run before loadContactsFromServer, because the posted fillUserInfo writes into
		// these views.
		initViews();
		loadContactsFromServer();
	}

	/**
	 * Each call, including each retry tap, starts a new thread, because the contact fetch is a
	 * blocking network call.
	 */
	protected void loadContactsFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> usernames =
							EMClient.getInstance().contactManager().getAllContactsFromServer();
					if(friendInfo != null) {
						// Server contacts are chat usernames and are matched against the friend's
						// app_id, so the app ID serves as the chat username.
						isContact = usernames.contains(friendInfo.app_id);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Hiding the layout here clears the no-network state left by an
							// earlier failed attempt.
							noNetLayout.setVisibility(View.GONE);
							fillUserInfo();
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed fetch leaves the fields empty and shows the retry button.
							noNetLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * titleBar comes from BaseActivity; without it the screen keeps the layout's default title.
	 */
	protected void initTitleBar(){
		if(titleBar != null){
			TextView mTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			mTitle.setText("好友资料");

			View mRight = titleBar.findViewById(R.id.iv_rightitle);
			mRight.setVisibility(View.GONE);
		}
	}

	protected void fillUserInfo() {
		if (friendInfo != null) {
			avatarView.setImageURI(Uri.parse(friendInfo.avatar));
			usernameView.setText(friendInfo.nickname);
			nicknameView.setText(friendInfo.nickname);
			realNameView.setText(friendInfo.real_name);
			// Any value other than "male", including null, shows 女.
			sexView.setText("male".equals(friendInfo.sex) ? "男" : "女");
			appIdView.setText(friendInfo.app_id);
			if (!TextUtils.isEmpty(friendInfo.birthday)){
				// The age is the current calendar year minus the first four characters read as an
				// integer, so a birth year 30 below the current year shows 30岁; day and month are
				// ignored.
				String year = friendInfo.birthday.substring(0,4);
				// 获取当前年份
				Calendar cal = Calendar.getInstance();
				int age = cal.get(Calendar.YEAR)-Integer.parseInt(year);
				// A birth year later than the current year gives a negative age, and the field is
				// left as it was.
				if(age >= 0)
					birthdayView.setText(age+"岁");
			}
			// These visibility steps run in order and the later one wins. The button is forced
			// hidden unless the screen was opened from a group member, a new-friend message or the
			// add-contact screen.
			if(!friendInfo.app_id.equals(currentUser.app_id)) {
				// For the user's own profile this step is skipped and the layout's default
				// visibility stays.
				actionButton.setVisibility(View.VISIBLE);
			}

			if(!fromGroupMember && !fromNewFriendsMsg && !fromAddContactActivity){
				actionButton.setVisibility(View.GONE);
			}

			// The label follows the contact check; the new-friend case below overrides it
			// regardless of contact status.
			if (isContact){
				actionButton.setText(getString(R.string.startchat));
			}else {
				actionButton.setText(getString(R.string.add_friend));
			}

			if (fromNewFriendsMsg){
				actionButton.setText(getString(R.string.appect_invite));
			}

			// The listener is attached only after a successful load, so the button does nothing
			// before that.
			actionButton.setOnClickListener(this);
		}
	}

	protected void initViews(){
		avatarView = (SimpleDraweeView) findView(R.id.sdv_head);
		usernameView = (TextView) findView(R.id.tv_username);
		appIdView = (TextView) findView(R.id.tv_appid);
		realNameView = (TextView) findView(R.id.tv_realname);
		nicknameView = (TextView) findView(R.id.tv_nickname);
		sexView = (TextView) findView(R.id.tv_sex);
		birthdayView = (TextView) findView(R.id.tv_birthday);
		actionButton = (Button) findView(R.id.btn_ok);
	}

	@Override
	//执行事件
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_ok:
				if (friendInfo != null){
					if (fromNewFriendsMsg){
						//接受好友邀请（适用于从新朋友消息界面进入）
						String toAddUsername = friendInfo.app_id;
						// The stored invite is looked up by the friend's app_id; acceptInvite then
						// works on that record's fields.
						InviteMessage inviteMessage=inviteMessageDao.getMessage(toAddUsername);
						acceptInvite(inviteMessage);
						// The return keeps the accept path from also opening chat or the request
						// screen.
						return;
					}
					if (isContact) {
						// 已是好友，进入聊天
						Intent intent = new Intent(this, ChatActivity.class);
						intent.putExtra("userId", friendInfo.app_id);

						if (fromAddContactActivity){
							// A chat opened from the add-contact screen is flagged as coming from
							// a group member; the field itself is changed too.
							fromGroupMember = true;
						}

						intent.putExtra("fromGroupMember",fromGroupMember);
						startActivity(intent);
					}else {
						// 添加好友
						Intent intent = new Intent(this, VerifyFriendActivity.class);
						intent.putExtra("appid", friendInfo.app_id);
						startActivity(intent);
					}
				}
				break;
			default:break;
		}
	}

	/**
	 * Accepts on the server only when the invite's status is BEINVITEED; in every other case only
	 * the local invite records are cleaned up.
	 */
	protected void acceptInvite(final InviteMessage inviteMessage) {
		final ProgressDialog pd = new ProgressDialog(this);
		String agreeing = getResources().getString(R.string.Are_agree_with);
		final String agreeFailed = getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(agreeing);
		pd.setCanceledOnTouchOutside(false);
		// The dialog ignores outside touches, so it stays up until the worker thread posts its
		// result.
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					//同意好友请求
					if(inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED){
						EMClient.getInstance().contactManager().acceptInvitation(inviteMessage.getFrom());
					}
					//更新数据库
					int count = inviteMessageDao.getUnreadCount(inviteMessage.getInvitee()) ;
					// The unread count never drops below zero: 3 becomes 2, and 0 is left as it
					// is.
					if (count > 0){
						inviteMessageDao.saveUnreadCount(count - 1,inviteMessage.getInvitee());
					}
					// Records are removed both by sender and by row id, so no copy of this invite
					// remains in either form.
					inviteMessageDao.deleteMessage(inviteMessage.getFrom());
					inviteMessageDao.deleteMessageById(inviteMessage.getId());

					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// RESULT_OK tells the caller the invite was handled, so it can refresh
							// its list.
							setResult(RESULT_OK);
							finish();
				        }
				    });

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// Any failure, including a network error, shows the failure text plus
							// the exception message, and the screen still closes.
							Toast.makeText(TalkPrivateSettingActivity.this, agreeFailed + e.getMessage(), Toast.LENGTH_LONG).show();
							finish();
						}
				    });
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions need onResume and onPause calls in matching pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
