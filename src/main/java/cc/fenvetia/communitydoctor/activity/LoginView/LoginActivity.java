/*
 * Checks the phone and password input, then logs in through DoctorApi. On a zero error code it
 * saves the user, records the IM user name and logs in to EMClient with the account's app_id and
 * app_pwd. Only after the IM login succeeds does it load groups and conversations, open
 * HomeActivity and finish itself. A failure at either step leaves the user on this screen, with a
 * toast in most cases. Both callbacks are fields, so they exist before any click.
 */
package cc.fenvetia.communitydoctor.activity.LoginView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ForgetpwdView.ForgetPwdActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.activity.RegisterView.RegisterActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 登录：手机号和密码 → 保存用户 → 登录即时通讯 → 首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Login is a root screen, so the back area and the right action of the title bar are
        // hidden.
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("登录");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
            titleBar.findViewById(R.id.rl_back).setVisibility(View.GONE);
        }
        phoneEdit = findView(R.id.et_phone);
        pwdEdit = findView(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phone = phoneEdit.getText().toString().trim();
                // Trimmed, so a password of only spaces counts as empty.
                String pwd = pwdEdit.getText().toString().trim();
                // Checks run in order: under 11 characters, then the format test, then an empty
                // password; the first that fails shows a toast. A longer number passes the length
                // check and is left to isMobileNumber.
                if (phone.length() < 11) {
                    CommonUtils.showToastThrottled(this, "手机位数不对、手机号为空");
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToastThrottled(this, "请输入正确的手机号");
                } else if (pwd.length() == 0) {
                    CommonUtils.showToastThrottled(this, "请输入密码");
                } else {
                    DoctorApi.getInstance().login(this, phone, pwd, loginResult);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    DoctorApi.ResultCallback loginResult = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            // When the request itself fails, nothing is shown here.
            if (success) {
                UserEntity state = UserEntity.toObject(result);
                if (state.error == 0) {
                    SharedPrefs.saveUser(getApplicationContext(), state);
                    // Set before the IM login, so ChatHelper.getCurrentUserName returns this name
                    // from its own field or prefs.
                    ChatHelper.getInstance().setUserName(state.user.app_id);//设置IM用户名
                    EMClient.getInstance().login(state.user.app_id, state.user.app_pwd, chatLoginCallback);
                } else {
                    // A nonzero error shows the server's debug text.
                    CommonUtils.showToastThrottled(LoginActivity.this, state.debug);
                }
            }
        }
    };

    EMCallBack chatLoginCallback = new EMCallBack() {
        public void onSuccess() {
            // Loaded before HomeActivity opens, so its conversation list can find the local
            // conversations and groups.
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            // UI work goes through runOnUiThread, so the toast and the activity switch run on the
            // main thread whichever thread calls back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToastThrottled(LoginActivity.this, "登录成功");
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    // CLEAR_TOP removes screens above an existing HomeActivity in the task.
                    // Together with finish below, the login screen is not left on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    // Runs after finish. ChatHelper works with its stored application context, so
                    // the finishing activity does not matter.
                    ChatHelper.getInstance().cacheContacts();
                }
            });
        }

        public void onProgress(int progress, String status) {
        }

        public void onError(int code, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToastThrottled(LoginActivity.this, "登录失败：" + message);
                }
            });
        }
    };
}
