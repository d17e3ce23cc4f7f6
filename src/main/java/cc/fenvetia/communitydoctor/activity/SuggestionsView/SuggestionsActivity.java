/*
 * Collects free-text feedback and submits it. onCreate reads the private token of the saved user.
 * Tapping send trims the text, rejects empty input with a toast, and otherwise passes the text and
 * token to DoctorApi.createFeedback with this activity as the callback. onResult then acts on the
 * reply's error code: 0 confirms and closes the screen, 100 opens HomeActivity with the conflict
 * flag, and any other code shows a generic error toast. Analytics sessions follow onResume and
 * onPause.
 */
package cc.fenvetia.communitydoctor.activity.SuggestionsView;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsActivity extends BaseActivity implements View.OnClickListener,
		DoctorApi.ResultCallback {
	private Button sendButton;
	private EditText inputEditText;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestions);
		setupTitleBar();
		initViews();
		// With no saved user the token becomes an empty string, so feedback is still sent, just
		// without a token.
		token = SharedPrefs.getUser(getApplicationContext())!=null?SharedPrefs.getUser(getApplicationContext()).user.private_token:"";
	}

	private void initViews() {
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		inputEditText = (EditText) findViewById(R.id.et_suggest);
		// Input is capped at 200 characters, and PasswordInputFilter also runs on every edit of
		// the feedback text.
		inputEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(200), new PasswordInputFilter(this) });
		inputEditText.addTextChangedListener(new SimpleTextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
			}
		});

		TextView versionCodeText = (TextView) findViewById(R.id.tv_versioncode);
		versionCodeText.setVisibility(View.GONE);
	}

	private void setupTitleBar() {
		if (titleBar != null) {
			TextView midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			midTitle.setText("意见反馈");
			TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			rightTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResult(String result, Boolean isSuccess) {
		// A failed request leaves the screen open and shows nothing.
		if (isSuccess) {
			try {
				JSONObject object=new JSONObject(result);
				// getInt throws if "error" is missing or not numeric. The catch only prints the
				// stack trace, so the user sees no message.
				int errorcode=object.getInt("error");
				if(errorcode==0){
					CommonUtils.showToastThrottled(this, "提交成功");
					this.finish();
				}else if(errorcode==100){
					Intent intent=new Intent(this,HomeActivity.class);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}else{
					CommonUtils.showToastThrottled(this, "其他错误");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Because the text is trimmed, input made only of spaces counts as empty and is never
			// sent.
			String content = inputEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				CommonUtils.showToastThrottled(this, "请填入意见或建议");
			} else {
				DoctorApi.getInstance().createFeedback(this,content,token,this);
			}
			break;

		default:
			break;
		}
	}
}
