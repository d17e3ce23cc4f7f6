/*
 * Shows the id, name and description of the group named in the InviteMessage passed as the
 * "message" extra, and lets the user accept the invitation. loadGroupFromServer fetches the group
 * on a pool thread. If the server returns no group, it deletes the stored invite, closes the
 * screen and shows that the group was disbanded. acceptInvitation accepts on the server, updates
 * the local invite records, then closes the screen whether it succeeds or fails.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请群聊的描述
 */
public class GroupDescriptionActivity extends BaseActivity  {
	
	private TextView groupIdView,groupNameView,descriptionView;
	private InviteMessage inviteMessage;
	private InviteMessageDao inviteMessageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_description);
		// The rest of the activity reads this message, so the extra has to be present.
		inviteMessage = (InviteMessage) getIntent().getSerializableExtra("message");
		inviteMessageDao = new InviteMessageDao(getApplicationContext());
		initTitleBar();
		bindViews();
		loadGroupFromServer();
	}

	private void loadGroupFromServer() {
		ThreadPoolUtil.execute(new Runnable() {
			@Override public void run() {
				EMGroup group = null;
				try {
					// On HyphenateException the error is only printed, so the views stay empty and
					// the screen stays open.
					group = EMClient.getInstance().groupManager().getGroupFromServer(inviteMessage.getGroupId());
					final EMGroup finalGroup = group;
					runOnUiThread(new Runnable() {
						@Override public void run() {
							if (finalGroup==null) {
								// Deletes the stored invite by its sender, so it is not offered
								// again for a group that is gone.
								inviteMessageDao.deleteMessage(inviteMessage.getFrom());
								finish();
								CommonUtils.showToastThrottled(GroupDescriptionActivity.this,"群组已解散");
								return;
							}
							groupIdView.setText(finalGroup.getGroupId());
							groupNameView.setText(finalGroup.getGroupName());
							descriptionView.setText(finalGroup.getDescription());
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindViews() {
		groupIdView = (TextView) findView(R.id.tv_groupId);
		groupNameView = (TextView) findView(R.id.tv_groupName);
		descriptionView = (TextView) findView(R.id.tv_groupProfile);
	}

	private void initTitleBar() {
		if(titleBar!=null){
			TextView tv_midtitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			tv_midtitle.setText(getString(R.string.group_description));
			TextView iv_rightitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			iv_rightitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It only forwards the stored invite.
	 */
	public void acceptInvite(View v) {
		acceptInvitation(inviteMessage);
	}
	
	private void acceptInvitation(final InviteMessage message) {
        final ProgressDialog pd = new ProgressDialog(this);
        final String agreeing = getString(R.string.Are_agree_with);
        final String agreeFailed = getString(R.string.Agree_with_failure);
        pd.setMessage(agreeing);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
		ThreadPoolUtil.execute(new Runnable() {
			@Override public void run() {
				try {
					// Invites with any other status skip the server call but still get the local
					// bookkeeping below.
					if (message.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION) {
							EMClient.getInstance().groupManager().acceptInvitation(message.getGroupId(), message.getGroupInviter());
						}
                    	// Lowers the invitee's stored unread count by one, for example from 3 to
                    	// 2, before deleting the message.
                    	inviteMessageDao.saveUnreadCount(inviteMessageDao.getUnreadCount(message.getInvitee())-1,message.getInvitee());
						inviteMessageDao.deleteMessage(message.getFrom());
					runOnUiThread(new Runnable() {
						@Override public void run() {
							pd.dismiss();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							pd.dismiss();
							CommonUtils.showToastThrottled(GroupDescriptionActivity.this, agreeFailed + e.getMessage());
                            // Closes the screen after a failure too, once the toast has been
                            // queued.
                            finish();
						}
					});
				}
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();
		// Starts Umeng page tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
