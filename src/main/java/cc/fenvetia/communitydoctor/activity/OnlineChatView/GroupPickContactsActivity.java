/*
 * Lets the user tick contacts to add to a group, or to a new group when no groupId extra is given,
 * and returns the picked ids in the newmembers extra. loadContacts works on a pool thread: for an
 * existing group it first fetches the current members from the server, then fetches the user's
 * contact ids and keeps only the locally stored contacts whose app_id is among them, sorted by
 * initial letter. The list and sidebar are then built on the UI thread. ContactCheckAdapter keeps
 * one checked flag per row and holds existing members checked, and getSelectedMembers returns the
 * checked rows that are not already members.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.hyphenate.exceptions.HyphenateException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 选人页面
 *
 */
public class GroupPickContactsActivity extends BaseActivity {
	private ListView contactListView;
	private ContactCheckAdapter contactAdapter;
	/**
	 * True when no groupId extra was given, which skips the member fetch.
	 */
	protected boolean isNewGroup;
	private ContactDao contactDao;
	/**
	 * Ids already in the group, or an empty list for a new group; their rows are drawn checked
	 * with the grey checkbox and are left out of the result.
	 */
	private List<String> existingMembers;
	private boolean singleChoice;
	private List<String> allContactNames;
	/**
	 * Replaced by an empty list on each loadContacts call, retries included.
	 */
	private List<EaseUser> contacts;
	private LinearLayout noNetLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_pick_contacts);
		setupTitle();
		contactDao = new ContactDao(getApplicationContext());
		final String groupId = getIntent().getStringExtra("groupId");
		if (groupId == null) {
			isNewGroup = true;
		}
		noNetLayout = (LinearLayout) findView(R.id.nonet);
		Button button = (Button) findView(R.id.btn_renet);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadContacts(groupId);
			}
		});
		loadContacts(groupId);
	}
	private void setupTitle() {
		if (titleBar != null) {
			((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("选择联系人");
			TextView mSaveTV = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			mSaveTV.setBackgroundDrawable(null);
			mSaveTV.setText("保存");
			mSaveTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save(v);
				}
			});
		}
	}
	/**
	 * A HyphenateException shows the no-network layout; when allContactNames is null afterwards,
	 * the list is not built.
	 */
	private void loadContacts(final String groupId){
		contacts = new ArrayList<>();
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isNewGroup) {
						EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
						existingMembers = group.getMembers();
					}
					// Makes sure the list is non-null, so the adapter's contains calls also work
					// for a new group.
					if (existingMembers == null) {
						existingMembers = new ArrayList<String>();
					}
					allContactNames = EMClient.getInstance().contactManager().getAllContactsFromServer();
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							noNetLayout.setVisibility(View.VISIBLE);
						}
					});
				}
				if (allContactNames == null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							noNetLayout.setVisibility(View.VISIBLE);
						}
					});
				}else{
					// Only contacts that are both stored locally and returned by the server are
					// offered; server ids with no local record are dropped.
					Map<String, EaseUser> allContacts = contactDao.getAllContacts();
					for(EaseUser contact : allContacts.values()){
						if(allContactNames.contains(contact.app_id)){
							contacts.add(contact);
						}
					}
					// Rows with the same initial letter are ordered by nickname; otherwise "#"
					// sorts after every other letter, e.g. initials A, #, B come out as A, B, #.
					Collections.sort(contacts, new Comparator<EaseUser>() {
						@Override
						public int compare(EaseUser lhs, EaseUser rhs) {
							return compareByInitialLetter(lhs, rhs);
						}
						public int compareByInitialLetter(EaseUser o1, EaseUser o2) {
							if (o1.getInitialLetter().equals(o2.getInitialLetter())) {
								return o1.getNickname().compareTo(o2.getNickname());
							} else {
								if ("#".equals(o1.getInitialLetter())) {
									return 1;
								} else if ("#".equals(o2.getInitialLetter())) {
									return -1;
								}
								return o1.getInitialLetter().compareTo(o2.getInitialLetter());
							}
						}
					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							noNetLayout.setVisibility(View.GONE);
							// The adapter and its flag array are created anew here, so a reload
							// drops any earlier ticks.
							contactListView = (ListView) findViewById(R.id.list);
							contactAdapter = new ContactCheckAdapter(GroupPickContactsActivity.this,
									R.layout.em_row_contact_with_checkbox, contacts);
							contactListView.setAdapter(contactAdapter);
							EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
							sidebar.setListView(contactListView);
							contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Tapping anywhere on a row toggles its checkbox, which fires
									// the listener set in getView.
									CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
									checkBox.toggle();
								}
							});
						}
					});
				}

			}
		});
	}

	/**
	 * Returns only newly ticked contacts, because getSelectedMembers leaves out existing members;
	 * an empty selection still returns RESULT_OK with an empty array.
	 */
	public void save(View view) {
		Intent intent = new Intent();
		String[] members = getSelectedMembers().toArray(new String[0]);
		intent.putExtra("newmembers", members);
		setResult(RESULT_OK, intent);
		finish();
	}

	private  class ContactCheckAdapter extends EaseContactAdapter{

		/**
		 * One flag per contact, indexed by list position; unlike the checkbox views, which are
		 * reused, it keeps each row's state.
		 */
		private boolean[] checkedStates; 

		public ContactCheckAdapter(Context context, int resource, List<EaseUser> objects) {
			super(context, resource, objects);
			checkedStates = new boolean[objects.size()];
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A reused view may still carry the previous row's listener, so the new listener is
			// attached before setChecked; the callback that setChecked fires then writes this
			// position's flag.
			final View view = super.getView(position, convertView, parent);
			final String username = getItem(position).app_id;
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			TextView name = (TextView) view.findViewById(R.id.name);
			if (checkBox != null) {
				if(existingMembers != null && existingMembers.contains(username)){
					checkBox.setButtonDrawable(R.drawable.em_checkbox_bg_gray_selector);
				}else{
					checkBox.setButtonDrawable(R.drawable.em_checkbox_bg_selector);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Existing members cannot be unticked: the box is forced back to checked
						// and the flag stays true.
						if (existingMembers.contains(username)) {
							checkBox.setChecked(true);
							isChecked = true;
						}
						checkedStates[position] = isChecked;
						// When singleChoice is set, checking one row clears every other flag and
						// redraws the list.
						if(singleChoice && isChecked) {
							for(int i=0; i<checkedStates.length; i++) {
								if(i != position) {
									checkedStates[i] = false;
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
					}
				});
				if(existingMembers.contains(username)){
					checkBox.setChecked(true);
					checkedStates[position] = true;
				}else{
					checkBox.setChecked(checkedStates[position]);
				}
			}
			return view;
		}
	}

	/**
	 * Walks the flags in position order; e.g. flags [true, false, true] with row 2 an existing
	 * member yield only row 0's app_id, and with no adapter yet the result is empty.
	 */
	private List<String> getSelectedMembers() {
		List<String> members = new ArrayList<String>();
		if (contactAdapter != null && contactAdapter.checkedStates != null) {
			boolean checkedStates[] = contactAdapter.checkedStates;
			int length = checkedStates.length;
			for (int i = 0; i < length; ++i) {
				String username = contactAdapter.getItem(i).app_id;
				if (checkedStates[i] && !existingMembers.contains(username))
					members.add(username);
			}
		}
		return members;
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

	public void back(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
			
				break;

			default:
				break;
			}

		}
	};


}
