/*
 * Lists the members of one chat group, leaving out the current user and the user's promoter, and
 * removes a tapped member from the group once the user confirms in a PromptDialog.
 * loadGroupMembers fetches the group on a pool thread, then on the UI thread builds members from
 * ContactDao. If any member id has no local contact, it instead asks DoctorApi for every member's
 * profile and caches the new ones. sortAndShowContacts orders members and passes them to
 * EaseContactList. Click handling and removal both work on this same members list.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群成员
 */
public class GroupDeleteContactsActivity extends BaseActivity implements PromptDialog.UserConfirmListener{

	private EaseContactList contactList;
	private ArrayList<EaseUser> members;
	private ContactDao contactDao;
	private EMGroup group;
	private String groupId;
	private UserEntity.User currentUser;
	private LinearLayout noNetworkLayout;
	/**
	 * Set when a member id has no stored contact; reset at the start of each UI-side load.
	 */
	private boolean needsRemoteFetch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_delete_contacts);
		initTitleBar();
		groupId = getIntent().getStringExtra("groupId");
		currentUser = SharedPrefs.getUser(getApplicationContext()).user;
		contactDao = new ContactDao(getApplicationContext());
		members = new ArrayList<>();
		initViews();
		// initViews must run first, because the UI step of loadGroupMembers uses noNetworkLayout
		// and contactList.
		loadGroupMembers();
	}

	/** 加载群成员数据 */
	private void loadGroupMembers() {
		ThreadPoolUtil.execute(new Runnable() {
			@Override public void run() {
				try {
					// On HyphenateException, group keeps its earlier value (null on the first
					// load), and the UI step then shows the no-network layout.
					group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override public void run() {
						// Clearing first lets the retry button reload without leaving duplicate
						// entries.
						members.clear();
						needsRemoteFetch = false;
						if (group != null) {
							noNetworkLayout.setVisibility(View.GONE);
							final ArrayList<String> memberIds = (ArrayList<String>) group.getMembers(); // 获取群成员
							for (String memberId : memberIds) {
								EaseUser user = contactDao.getUser(memberId);
								if (user == null) {
									needsRemoteFetch = true;
									// One missing id is enough to switch to the server path, so
									// the remaining ids are not checked.
									break;
								} else {
									EaseCommonUtils.setUserInitialLetter(user);
									FriendsEntity friendsEntity = FriendsEntity.toObject(user.json);
									// Skips the current user and any contact whose friend app_id
									// equals the current user's promoter_app_id.
									if (!currentUser.app_id.equals(user.app_id)
											&& !friendsEntity.friend.app_id.equals(currentUser.promoter_app_id))
										members.add(user);
								}
							}
							if (needsRemoteFetch) {
								// Drops the partial local list, because the server reply covers
								// every id in memberIds.
								members.clear();
								DoctorApi.getInstance().getFriendsInfo(GroupDeleteContactsActivity.this,
										currentUser.private_token,
										memberIds,
										new DoctorApi.ResultCallback() {
											@Override public void onResult(String json, Boolean success) {
												if (success) {
													FriendsEntity friendsEntity = FriendsEntity.toObject(json);
													JSONArray jsonArray = null;
													try {
														// The raw friend_array is read so that entry i can
														// be stored as JSON next to friends.get(i), which is
														// parsed from the same reply.
														jsonArray = new JSONObject(json).getJSONArray("friend_array");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													if (friendsEntity.error == 0) {
														for (int i = 0; i < friendsEntity.friends.size(); i++) {
															EaseUser user = new EaseUser(friendsEntity.friends.get(i).app_id);
															user.nickname = friendsEntity.friends.get(i).nickname;
															JSONObject friendJson = new JSONObject();
															try {
																// Wraps the raw entry under "friend", the shape that
																// FriendsEntity.toObject(user.json) reads in the
																// local path above.
																friendJson.put("friend", jsonArray.getString(i).toString());
															} catch (JSONException e) {
																e.printStackTrace();
															}
															user.json = friendJson.toString();
															user.avatar = friendsEntity.friends.get(i).avatar_url;
															user.sex = friendsEntity.friends.get(i).sex;
															EaseCommonUtils.setUserInitialLetter(user);
															if (!(currentUser.app_id.equals(friendsEntity.friends.get(i).app_id))
																	&& !(friendsEntity.friends.get(i).app_id.equals(currentUser.promoter_app_id))) {
																members.add(user);
																// Saves only contacts that are not stored yet, so a
																// later load can resolve these ids locally.
																if (!contactDao.hasContact(friendsEntity.friends.get(i).app_id))
																	contactDao.saveContact(user);
															}
														}
													} else if (friendsEntity.error == 100) {
														Intent intent = new Intent(GroupDeleteContactsActivity.this, HomeActivity.class);
														intent.putExtra("conflict",true);
														startActivity(intent);
													}
													// Runs for any error code once success is true. When
													// success is false, the list is left as it was.
													sortAndShowContacts();
												}
											}
										});
							}else {
								sortAndShowContacts();
							}
						} else {
							noNetworkLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	/** 整理并显示通讯录 */
	private void sortAndShowContacts() {
		//按照通讯录字母排序
		Collections.sort(members, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {

				// Contacts with the same initial letter are ordered by nickname. Otherwise "#"
				// sorts after every other letter. For example, initials "B", "#", "A" give A, B,
				// #.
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
		// Hands over the members list itself, so later removals from it show up after
		// contactList.refresh().
		contactList.init(members);
	}

	private void initViews() {
		contactList = (EaseContactList) this.findView(R.id.contact_list);
		noNetworkLayout = (LinearLayout) this.findView(R.id.nonet);
		Button btn_renet = (Button) this.findView(R.id.btn_renet);
		btn_renet.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				loadGroupMembers();
			}
		});
		contactList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as an index into members, in the order
				// sortAndShowContacts left it.
				final EaseUser user = members.get(position);
				PromptDialog promptDialog = new PromptDialog(GroupDeleteContactsActivity.this,"提示","是否要移除此人",3);
				// The dialog keeps the chosen user and passes it back through onUserConfirm.
				promptDialog.setListener(GroupDeleteContactsActivity.this);
				promptDialog.setUser(user);
				promptDialog.show();
			}
		});
	}

	private void initTitleBar() {
		if(titleBar!=null){
			TextView tv_midtitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			tv_midtitle.setText("移除群组成员");
			TextView iv_rightitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			iv_rightitle.setVisibility(View.GONE);
		}
	}

	protected void removeMemberFromGroup(final EaseUser user) {
		final ProgressDialog deleteDialog = new ProgressDialog(GroupDeleteContactsActivity.this);
		final String removing = getResources().getString(R.string.Are_removed);
		final String deleteFailed = getResources().getString(R.string.Delete_failed);
		deleteDialog.setMessage(removing);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// A blocking server call. On success the member is dropped locally. On any
					// exception, a toast shows the failure text followed by the exception message.
					EMClient.getInstance().groupManager().removeUserFromGroup(groupId, user.app_id);
					runOnUiThread(new Runnable() {
						public void run() {
							deleteDialog.dismiss();
							// Removes the same EaseUser instance that the click handler took from
							// members.
							members.remove(user);
							contactList.refresh();
						}
					});
				} catch (final Exception e) {
					deleteDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							CommonUtils.showToastThrottled(getApplicationContext(), deleteFailed + e.getMessage());
						}
					});

				}
			}
		}).start();
	}

	@Override public void onUserConfirm(EaseUser user) {
		// Called by PromptDialog after the user confirms the removal.
		removeMemberFromGroup(user);
	}

	@Override protected void onResume() {
		super.onResume();
		// Starts Umeng page tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
