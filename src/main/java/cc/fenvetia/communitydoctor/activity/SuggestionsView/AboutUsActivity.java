/*
 * Runs the "about us" screen, which shows the installed version name and offers three rows: one
 * opens feedback, one opens the service protocol, and one checks for a newer version. The version
 * check sends the stored user's private token to DoctorMappApi, and the reply comes back through
 * updateCallback. That callback compares the server's version code with the installed one and
 * shows either the update dialog or a "latest version" alert. onDestroy releases the dialog's
 * context, clears the version helper and drops the callback reference.
 */
package cc.fenvetia.communitydoctor.activity.SuggestionsView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.CustomUi.CheckUpdateDialog;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.AppVersionInfoEntity;
import cc.fenvetia.communitydoctor.util.CacheAndVersionHelper;

import com.hyphenate.easeui.widget.EaseAlertDialog;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	private CheckUpdateDialog updateDialog;
	//版本检测
	DoctorApi.ResultCallback updateCallback = new DoctorApi.ResultCallback() {
		
		@Override
		public void onResult(String result, Boolean isSuccess) {
			if (isSuccess) {
				AppVersionInfoEntity entity = AppVersionInfoEntity.toObject(result);
				if(entity.error==0){
					int server_version = entity.appVersion.number.code;// 服务器版本
					int versionCode=CacheAndVersionHelper.getInstance(AboutUsActivity.this.getApplicationContext()).getVersionCode();
					// Only a strictly higher server code offers an update. For example, server 12
					// against installed 11 opens CheckUpdateDialog with the server's version data,
					// while 11 against 11 falls to the alert.
					if(server_version>versionCode){
						updateDialog = new CheckUpdateDialog(AboutUsActivity.this, entity.appVersion);
						updateDialog.show();
					}else{
						EaseAlertDialog dialog = new EaseAlertDialog(AboutUsActivity.this, "提示",
								"已是最新版本", null, null,
								false);
						dialog.show();
					}
				}else{
					EaseAlertDialog dialog = new EaseAlertDialog(AboutUsActivity.this, "提示",
							"已是最新版本", null, null,
							false);
					dialog.show();
					
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setupTitleBar();
		initViews();
	}

	private void initViews() {
		RelativeLayout rl_checkupdate = findView(R.id.rl_checkupdate);
		RelativeLayout rl_suggestion = findView(R.id.rl_suggestion);
		RelativeLayout rl_serviceProtol = findView(R.id.rl_serviceprotol);
		TextView versionCodeText = findView(R.id.tv_versioncode);
		// The label shows the human-readable version name, while the update check compares the
		// numeric version code.
		versionCodeText.setText(CacheAndVersionHelper.getInstance(this).getVersionName());
		rl_checkupdate.setOnClickListener(this);
		rl_suggestion.setOnClickListener(this);
		rl_serviceProtol.setOnClickListener(this);
	}

	private void setupTitleBar() {
		// Without a title bar the title and right-hand item are left untouched.
		if (titleBar != null) {
			TextView midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			midTitle.setText("关于我们");
			TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			rightTitle.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheAndVersionHelper.getInstance(this).clearInstance();
		if(updateDialog!=null){
			// The dialog's context is released before the field is dropped, so the dialog keeps no
			// reference to this destroyed activity.
			updateDialog.clearContext();
			updateDialog = null;
		}
		if(updateCallback!=null){
			updateCallback=null;
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; any other view that shares this listener is ignored.
		switch (v.getId()) {
		case R.id.rl_suggestion://意见反馈
			Intent intent = new Intent(AboutUsActivity.this,SuggestionsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_serviceprotol://服务协议
			Intent intent2 = new Intent(AboutUsActivity.this,ServiceProtocolActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_checkupdate://检查更新
			checkUpdate();
			break;
		default:
			break;
		}
	}
	
	private void checkUpdate() {// 检查版本信息
		// This dereferences userHolder, so a logged-in user must be set before the check is
		// tapped.
		DoctorMappApi.getInstance().getLatestAppVersion(this, userHolder.user.private_token, "android",updateCallback);
		
	}
}
