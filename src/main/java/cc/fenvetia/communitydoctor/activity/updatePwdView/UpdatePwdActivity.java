/*
 * Lets the logged-in user change their password. Each of the three fields is filtered by
 * PasswordInputFilter and capped at 12 characters. Every edit re-runs updateSubmitState, which
 * enables submit only when all three trimmed values are non-empty. On submit, the new password is
 * checked, in order, for a length of at least 6, alphanumeric content and a matching confirmation,
 * and the first failure stops with a toast. Only then is changePassword sent with the stored
 * token. Its reply decides the outcome: error 0 saves the returned user and closes the screen, 101
 * reports a wrong old password, and other codes go through navigateHomeWithConflict.
 */
package cc.fenvetia.communitydoctor.activity.updatePwdView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.umeng.analytics.MobclickAgent;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private Button submitButton;
	private String token;
	private EditText confirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		setupTitleBar();
		initViews();
		// With no saved user the token is an empty string, and the request is still sent with it.
		token = SharedPrefs.getUser(getApplicationContext())!=null?SharedPrefs.getUser(getApplicationContext()).user.private_token:"";
	}
	private void setupTitleBar() {
		if (titleBar != null) {
			// The action bar is shown only when a title bar exists. Without one, neither the title
			// nor the action bar is touched.
			getActionBar().show();
			TextView midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			midTitle.setText("修改密码");
			TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			rightTitle.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.btn_sumbit);
		submitButton.setOnClickListener(this);

		oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
		// The length filter caps each field at 12 characters. Together with the minimum-length
		// check on submit, this gives the 6 to 12 range named in the toast.
		oldPwdEdit.setFilters(new InputFilter[]{ new PasswordInputFilter(this), new InputFilter.LengthFilter(12)});
		oldPwdEdit.addTextChangedListener(new SimpleTextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				updateSubmitState();
			}
		});
		newPwdEdit = findView(R.id.et_newpwd);
		newPwdEdit.setFilters(new InputFilter[]{ new PasswordInputFilter(this), new InputFilter.LengthFilter(12)});
		newPwdEdit.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				updateSubmitState();
			}
		});
		confirmPwdEdit = findView(R.id.et_newpwd_confirm);
		confirmPwdEdit.setFilters(new InputFilter[]{ new PasswordInputFilter(this), new InputFilter.LengthFilter(12)});
		confirmPwdEdit.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				updateSubmitState();
			}
		});
	}

	/**
	 * This runs only from the text watchers. Until the first edit, the button keeps whatever
	 * enabled state the layout gives it.
	 */
	protected void updateSubmitState() {
		String old_pwd = oldPwdEdit.getText().toString().trim();
		String new_pwd = newPwdEdit.getText().toString().trim();
		String new_pwd_confirm = confirmPwdEdit.getText().toString().trim();
		if("".equals(old_pwd)||"".equals(new_pwd)||"".equals(new_pwd_confirm)){
			submitButton.setEnabled(false);
		}else{
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sumbit:
			// All three values are trimmed, so leading and trailing spaces are dropped before any
			// check or request. The old password is checked locally only for being non-empty,
			// through the button state.
			String old_pwd = oldPwdEdit.getText().toString().trim();
			String new_pwd = newPwdEdit.getText().toString().trim();
			String new_pwd_confirm = confirmPwdEdit.getText().toString().trim();
			// For example, "abc12" (5 characters) stops here. "abc123" passes this check and moves
			// on to the alphanumeric test.
			if(new_pwd.length()<6){
				CommonUtils.showToastThrottled(UpdatePwdActivity.this, "密码长度为6-12位");
				return;
			}
			if(!CommonUtils.isAlphanumeric(new_pwd)){
				CommonUtils.showToastThrottled(UpdatePwdActivity.this, "密码格式输入错误");
				return;
			}
			// A mismatch only shows a toast, and no request is sent.
			if(!new_pwd.equals(new_pwd_confirm)){
				CommonUtils.showToastThrottled(UpdatePwdActivity.this, "新密码不一致");
			}else{
				DoctorApi.getInstance().changePassword(this,token,old_pwd,new_pwd,new DoctorApi.ResultCallback() {
					@Override
					public void onResult(String result, Boolean isSuccess) {
						// A failed request leaves the screen as it is, with no message.
						if(isSuccess){
							UserEntity userEntity = UserEntity.toObject(result);
							int errorCode=userEntity.error;
							if(errorCode==0){//保存请求成功的
								// The returned entity replaces the stored user, so later
								// SharedPrefs.getUser calls, including token reads on other
								// screens, see the server's reply.
								SharedPrefs.saveUser(UpdatePwdActivity.this, userEntity);
								CommonUtils.showToastThrottled(UpdatePwdActivity.this, "修改成功");
								finish();
							}else if(errorCode==100){//登录错误
								// Error 100 opens Home with conflict set, an unlisted code opens it
								// without. Only 101 keeps the user on this screen.
								navigateHomeWithConflict("错误", "当前帐号已在其他地方登陆！", true);
							}else if(errorCode==101){
								CommonUtils.showToastThrottled(UpdatePwdActivity.this, "原密码有误");
							}else{
								navigateHomeWithConflict("错误", "未知错误，请重新操作！", false);
							}
						}
					}
				});
			}
			break;

		default:
			break;
		}
	}

	private void navigateHomeWithConflict(String title, String message, boolean conflict) {
		// A conflict is told by Home's own dialog; any other error by its message here.
		if (!conflict) CommonUtils.showToastThrottled(UpdatePwdActivity.this, message);
		// This activity is not finished here, so it stays beneath HomeActivity on the back stack.
		Intent intent = new Intent(UpdatePwdActivity.this, HomeActivity.class);
		intent.putExtra("conflict", conflict);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are paired so analytics can time the
		// session on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
