/*
 * Shows one chat group's details and lets the user add or invite members, clear the group's local
 * chat history, leave the group or dissolve it. onCreate only reads the groupId extra and shows a
 * loading dialog. Each onResume fetches the group from the Hyphenate server on a pool thread, then
 * on the UI thread hides the no-network layout and calls updateView to bind the views, so group is
 * filled before any click handler reads it. The member picker and the dissolve confirmation report
 * back through onActivityResult, which shows a shared progress dialog and starts a background
 * thread. Each thread reports back with runOnUiThread; a successful leave or dissolve broadcasts
 * action_group_changed and closes this screen and any open ChatActivity.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.LoadingDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.ExitGroupDialog;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

/**
 * 群详情
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult:
	 * REQUEST_CODE_ADD_USER is used by the add-members icon and REQUEST_CODE_EXIT_DELETE by
	 * exitDeleteGroup.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;

	private String groupId;
	/**
	 * Created lazily by onActivityResult or exitGroup and reused afterwards; the background
	 * threads dismiss it, so it has to exist before any of them starts.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout clearHistoryLayout;
	private TextView groupIdView;
	/**
	 * Static handle to the shown screen, set in updateView once a group is loaded and cleared in
	 * onDestroy.
	 */
	public static GroupDetailsActivity instance;
	private RelativeLayout membersLayout;
	/**
	 * Filled by the server fetch in onResume; updateView, clearChatHistory and
	 * addMembersInBackground all read it.
	 */
	private EMGroup group;
	/**
	 * Read from SharedPrefs on each updateView; its is_promoter flag decides whether a non-owner
	 * sees the exit button.
	 */
	private UserEntity.User currentUser;
	private LoadingDialog loadingDialog;
	/**
	 * Shown when the server fetch fails; its retry button calls updateView, which redraws from the
	 * group already held without fetching again.
	 */
	private LinearLayout noNetLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		setupTitle();

		noNetLayout = (LinearLayout) findView(R.id.nonet);
		((Button) findView(R.id.btn_renet)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateView();
			}
		});
		groupId = getIntent().getStringExtra("groupId");
		loadingDialog = new LoadingDialog(this);
		// Stays up until the onResume fetch finishes, whether it succeeds or fails.
		loadingDialog.show();
	}

	/**
	 * Binds the loaded group to the views and sets visibility by role, or closes the screen when
	 * no group is loaded. It can run several times (on each successful onResume and from the retry
	 * button), finding the views and attaching the listeners again each time.
	 */
	private void updateView(){
		currentUser = SharedPrefs.getUser(getApplication()).user;
		if(group == null ){
			finish();
			return;
		}else{
			instance = this;
			clearHistoryLayout = (RelativeLayout) findViewById(R.id.rl_clear_history);
			Button exitBtn = (Button) findViewById(R.id.btn_exitgroup);
			groupIdView = (TextView) findViewById(R.id.tv_groupId);
			ImageView addMemberBtn = (ImageView) findView(R.id.iv_addmembers);
			LinearLayout linmember = (LinearLayout) findView(R.id.lin_members);
			linmember.setOnClickListener(this);
			TextView ownergroupmember = (TextView) findView(R.id.tv_ownergroupmembers);
			TextView groupmember = (TextView) findView(R.id.tv_groupmembers);
			ImageView deletemember = (ImageView) findView(R.id.iv_deletemembers);
			addMemberBtn.setOnClickListener(this);
			deletemember.setOnClickListener(this);
			membersLayout = (RelativeLayout) findView(R.id.rl_members);
			membersLayout.setOnClickListener(this);

			groupIdView.setText(groupId);
			((TextView) findView(R.id.tv_groupName)).setText(group.getGroupName());
			((TextView) findView(R.id.tv_groupProfile)).setText(group.getDescription());
			//不是群主时隐藏退出按钮
			if(group.getOwner() == null || "".equals(group.getOwner())
					|| !group.getOwner().equals(EMClient.getInstance().getCurrentUser())){
				exitBtn.setVisibility(View.GONE);
			}
			//群主
			if(EMClient.getInstance().getCurrentUser().equals(group.getOwner())){
				// Owner: exit button hidden, and the member-management row is shown with the count
				// in brackets, e.g. "(12)" for 12 members.
				exitBtn.setVisibility(View.GONE);
				linmember.setVisibility(View.VISIBLE);
				ownergroupmember.setVisibility(View.VISIBLE);
				ownergroupmember.setText("("+group.getMemberCount()+")");
			}else{
				// Non-owners: the exit button is hidden for promoters (is_promoter == 1) and shown
				// otherwise, and this sets its final state whatever the check above did. The count
				// reads e.g. "12个" and the management row is hidden.
				if(currentUser != null && currentUser.is_promoter == 1){
					exitBtn.setVisibility(View.GONE);
				}else{
					exitBtn.setVisibility(View.VISIBLE);
				}

				groupmember.setVisibility(View.VISIBLE);
				groupmember.setText(group.getMemberCount()+"个");
				linmember.setVisibility(View.GONE);
			}
			clearHistoryLayout.setOnClickListener(this);
		}
	}

	/**
	 * Sets the title text and hides the right-hand title view, only when the base class supplies a
	 * title bar.
	 */
	private void setupTitle() {
		if (titleBar != null) {
			((TextView)titleBar.findViewById(R.id.tv_midtitle)).setText("管理群组");
			((TextView)titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any result other than RESULT_OK, such as a cancelled pick, is ignored. The one progress
	 * dialog is created on first use and its message is set again in each case, since the same
	 * instance may already have shown a different action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String beingAdded = getResources().getString(R.string.being_added);
		final String dissolving = getResources().getString(R.string.chatting_is_dissolution);
		if (resultCode == RESULT_OK) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(GroupDetailsActivity.this);
				progressDialog.setMessage(beingAdded);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		   switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				// The picker returns only contacts that are ticked and not already members; an
				// empty array is still passed on.
				final String newmembers[] = data.getStringArrayExtra("newmembers");
				progressDialog.setMessage(beingAdded);
				progressDialog.show();
                addMembersInBackground(newmembers);
				break;
			case REQUEST_CODE_EXIT_DELETE:// 解散群组
				progressDialog.setMessage(dissolving);
				progressDialog.show();
                dissolveGroupInBackground();
				break;
			case REQUEST_CODE_CLEAR_ALL_HISTORY:
				final String members[] = data.getStringArrayExtra("newmembers");
				progressDialog.setMessage(beingAdded);
				progressDialog.show();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 退出群聊
	 * @param view
	 */
	public void exitGroup(View view) {
		// Asks for confirmation first; only a confirmed answer shows the progress dialog and
		// starts leaveGroupInBackground.
		new EaseAlertDialog(GroupDetailsActivity.this, R.string.prompt,  R.string.exit_group_hint, null,
				new EaseAlertDialog.AlertDialogUser() {
					@Override
					public void onResult(boolean confirmed, Bundle bundle) {
						if (confirmed) {
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(GroupDetailsActivity.this);
								progressDialog.setCanceledOnTouchOutside(false);
							}
							progressDialog.setMessage(getResources().getString(R.string.is_quit_the_group_chat));
							progressDialog.show();
							leaveGroupInBackground();
						}
					}
				}, true).show();
	}
	
	/**
	 * 解散群
	 * @param view
	 */
	public void exitDeleteGroup(View view) {
		// ExitGroupDialog shows the dissolve hint passed as deleteToast; a RESULT_OK from it
		// reaches onActivityResult, which starts dissolveGroupInBackground.
		startActivityForResult(new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", getString(R.string.dissolution_group_hint)), REQUEST_CODE_EXIT_DELETE);
	}
	
	/**
	 * 清空群聊天记录
	 */
	private void clearChatHistory() {
		// Removes only the locally stored messages of the group conversation. When no conversation
		// exists there is nothing to clear, but the confirmation toast is shown either way.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId(), EMConversation.EMConversationType.GroupChat);
		if (conversation != null) {
			conversation.clearAllMessages();
		}
		CommonUtils.showToastThrottled(this, getString(R.string.messages_are_empty));
	}
	
	/**
	 * Leaves the group on the server, then deletes the local conversation and the stored invite
	 * messages for this group, all off the UI thread. An exception from any step skips the rest
	 * and is shown as a long toast after the dialog is dismissed.
	 */
	private void  leaveGroupInBackground() {
		final String exitFailed = getResources().getString(R.string.Exit_the_group_chat_failure);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().leaveGroup(groupId); //退群
					EMClient.getInstance().chatManager().deleteConversation(groupId, true);
					//清楚本地邀请信息
					InviteMessageDao inviteDao = new InviteMessageDao(getApplicationContext());
					inviteDao.deleteMessage(groupId);
					
					// On success the caller gets RESULT_OK, receivers registered for
					// action_group_changed through LocalBroadcastManager are notified, and any
					// open ChatActivity is finished along with this screen.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							//发送退群广播
							android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_group_changed"));
							if(ChatActivity.instance != null)
								ChatActivity.instance.finish();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), exitFailed + " " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Same sequence as leaveGroupInBackground, but it destroys the group on the server instead of
	 * leaving it; the failure toast appends the exception message directly, with no space.
	 */
	private void dissolveGroupInBackground() {
		final String dissolveFailed = getResources().getString(R.string.Dissolve_group_chat_tofail);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().destroyGroup(groupId);
					EMClient.getInstance().chatManager().deleteConversation(groupId, true);
					//清楚本地邀请信息
					InviteMessageDao inviteDao = new InviteMessageDao(getApplicationContext());
					inviteDao.deleteMessage(groupId);
					
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							//发送退群广播
							android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_group_changed"));
							if(ChatActivity.instance != null)
								ChatActivity.instance.finish();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), dissolveFailed + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 邀请成员
	 * @param newmembers
	 */
	private void addMembersInBackground(final String[] newmembers) {
		// The owner's picked ids are added directly, while any other member sends invitations with
		// a null reason. Success only dismisses the dialog and redraws nothing here.
		final String addFailed = getResources().getString(R.string.Add_group_members_fail);
		new Thread(new Runnable() {
			public void run() {
				try {
					//群主直接拉人，其他人邀请加入
					if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())){
						EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
					} else {
						EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							CommonUtils.showToastThrottled(getApplicationContext(), addFailed + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Handles the views wired in updateView: the members row opens the full member list, the add
	 * icon opens the picker for a result, the delete icon opens the removal screen, and the
	 * clear-history row asks for confirmation before clearing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;;
		switch (v.getId()) {
		case R.id.rl_members:
			intent = new Intent(GroupDetailsActivity.this, CheckAllGroupMembersActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.iv_addmembers:
			intent = new Intent(GroupDetailsActivity.this, GroupPickContactsActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, REQUEST_CODE_ADD_USER);
			break;
		case R.id.iv_deletemembers:
			intent = new Intent(GroupDetailsActivity.this, GroupDeleteContactsActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_clear_history:
			String st = getResources().getString(R.string.sure_to_empty_this);
			new EaseAlertDialog(GroupDetailsActivity.this, "提示", st,
					null, new EaseAlertDialog.AlertDialogUser() {
						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							if (confirmed) {
								clearChatHistory();
							}
						}
					}, true).show();
			break;
		default:
			break;
		}
	}


	/**
	 * Fetches fresh group data on every resume, so returning from the member screens redraws the
	 * counts. On a HyphenateException the no-network layout is shown, but the screen is then
	 * finished straight away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				try {
					group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							noNetLayout.setVisibility(View.GONE);
							updateView();
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							noNetLayout.setVisibility(View.VISIBLE);
							loadingDialog.dismiss();
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Like onBackPressed, reports RESULT_OK to the caller whatever changed.
	 */
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so that a destroyed activity is not reachable through it.
		instance = null;
	}
}
