/*
 * Sends a friend request to the app ID passed as the "appid" extra, along with a verification
 * message the user can edit. Tapping Send in the title bar runs sendFriendRequest, which first
 * rejects the user's own ID and existing contacts with alert dialogs. It then calls addContact on
 * a worker thread. The outcome is posted back to the UI thread as a toast, and the screen closes
 * whether the request succeeded or failed.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;

/**
 * 验证请求界面
 * 用于申请添加联系人
 */
public class VerifyFriendActivity extends BaseActivity implements View.OnClickListener {
	private EditText verifyInfoEdit;
	private ProgressDialog progressDialog;
	private String friendAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_friend);

		//获取对方应用ID
		friendAppId = getIntent().getStringExtra("appid");

		//初始化验证信息输入框信息
		verifyInfoEdit = (EditText) findView(R.id.et_info);
		// userHolder comes from BaseActivity and supplies the signed-in user's nickname for the
		// default message.
		verifyInfoEdit.setText("我是"+ userHolder.user.nickname);
		// The cursor is placed after the prefilled text, so the user appends to it.
		verifyInfoEdit.setSelection(verifyInfoEdit.getText().toString().trim().length());
		//初始化标题栏
		initTitleBar();
	}

	private void sendFriendRequest(){
		// The check compares the chat client's logged-in username with the target app ID, which is
		// used as the chat username.
		if(EMClient.getInstance().getCurrentUser().equals(friendAppId)){
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// The check uses the locally cached contact map from ChatHelper, not a server query.
		if(ChatHelper.getInstance().getContactList().containsKey(friendAppId)){
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}

		// The dialog is kept in a field so the worker's UI callbacks can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// The reason is trimmed, so surrounding spaces are not sent.
					String reason = verifyInfoEdit.getText().toString().trim();
					EMClient.getInstance().contactManager().addContact(friendAppId, reason);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(VerifyFriendActivity.this, getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(VerifyFriendActivity.this, getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
							// A failure still finishes the screen, so a retry means opening this
							// screen again.
							finish();
						}
					});
				}
			}
		}).start();
	}

	private void initTitleBar(){
		if(titleBar != null){
			TextView mTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			mTitle.setText("好友验证");

			TextView mRight = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			// The right title view loses its icon background and acts as a text Send button.
			mRight.setBackgroundDrawable(null);
			mRight.setText("发送");
			mRight.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_rightitle:
				sendFriendRequest();
				break;
			default:break;
		}
	}
}
