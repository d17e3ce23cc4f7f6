/*
 * Runs a password-reset screen. The user enters a phone number, a verification code and a new
 * password twice, requests the code, and submits the reset through DoctorApi.recoverPassword.
 * Every text change re-runs initData. It enables the confirm button only when all four fields are
 * non-empty, and the get-code button only for an 11-character phone while no countdown runs. The
 * inherited counting and countdownSeconds fields tie initData to the countdown hooks, which lock
 * and unlock the get-code button. Field rules are checked only when confirm is pressed.
 */
package cc.fenvetia.communitydoctor.activity.ForgetpwdView;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BasePersonActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import com.umeng.analytics.MobclickAgent;

public class ForgetPwdActivity extends BasePersonActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private Button confirmButton;
    private Button getCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initTitleBar();
        initViews();
        // Called only after initViews because the countdown hooks write to getCodeButton, which
        // must already be assigned.
        startCountdown();
    }

    private void initTitleBar() {
        // The title bar is the action bar's custom view. Back taps go to the rl_back case of
        // onClick, which finishes the activity.
        ViewGroup titlebar = (ViewGroup) getActionBar().getCustomView();
        RelativeLayout backLayout = (RelativeLayout) titlebar.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        TextView textView = (TextView) titlebar.findViewById(R.id.tv_midtitle);
        textView.setText("忘记密码");
        TextView rightTitle = (TextView) titlebar.findViewById(R.id.iv_rightitle);
        rightTitle.setVisibility(View.GONE);

    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_forget);
        codeEdit = (EditText) findViewById(R.id.et_code);


        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        // Both password fields get PasswordInputFilter and a 12-character cap. Together with the
        // 6-character minimum checked on confirm, this gives the 6–12 range named in the toast.
        pwdEdit.setFilters(new InputFilter[]{new PasswordInputFilter(this),new InputFilter.LengthFilter(12)});
        pwdConfirmEdit = (EditText) findViewById(R.id.et_pwdconfirm);
        pwdConfirmEdit.setFilters(new InputFilter[]{new PasswordInputFilter(this),new InputFilter.LengthFilter(12)});

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);
        // Each of the four watchers re-runs initData after an edit, so both buttons track the
        // current field contents. Only the phone watcher also calls the superclass method.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                initData();
            }
        });
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                initData();
            }
        });
        pwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                initData();
            }
        });
        pwdConfirmEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                initData();
            }
        });

    }

    @Override
    protected void initData() {
        String phone = phoneEdit.getText().toString().trim();
        String verifyCode = codeEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();
        String confirmPassword = pwdConfirmEdit.getText().toString().trim();

        if ("".equals(phone) || "".equals(verifyCode) || "".equals(password) || "".equals(confirmPassword)) {
            confirmButton.setOnClickListener(null);
            confirmButton.setBackgroundResource(R.drawable.register_unselected_border);
        } else {
            confirmButton.setOnClickListener(this);
            confirmButton.setBackgroundResource(R.drawable.register_red_border);
        }

        // The get-code button is active only for exactly 11 characters with no countdown running.
        // A 10-character entry, or any entry during a countdown, leaves it inert. The number's
        // format is checked later in onClick.
        if (phone.length() == 11 && !counting) {
            getCodeButton.setBackgroundResource(R.drawable.register_red_border);
            getCodeButton.setOnClickListener(this);
        } else {
            getCodeButton.setBackgroundResource(R.drawable.register_unselected_border);
            getCodeButton.setOnClickListener(null);
        }

    }

    @Override
    protected void onCountdownFinished() {
        String phone = phoneEdit.getText().toString().trim();
        countdownSeconds = -1;
        counting = false;

        if (phone.length() < 11) {
            getCodeButton.setText("获取验证码");
            getCodeButton.setOnClickListener(this);
            getCodeButton.setBackgroundResource(R.drawable.register_unselected_border);
        } else {
            getCodeButton.setText("获取验证码");
            getCodeButton.setOnClickListener(this);
            getCodeButton.setBackgroundResource(R.drawable.register_red_border);
        }
    }

    @Override
    protected void onCountdownTick() {
        getCodeButton.setText(countdownSeconds + "'s");
        getCodeButton.setOnClickListener(null);
        getCodeButton.setBackgroundResource(R.drawable.register_unselected_border);
        counting = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                String phone = phoneEdit.getText().toString().trim();
                String verifyCode = codeEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                String confirmPassword = pwdConfirmEdit.getText().toString().trim();
                // Rules are checked in order and only the first failure is shown. The phone must
                // have at least 11 characters and be a mobile number. The code must be at least 4
                // characters, all digits. The password must be at least 6 characters and
                // alphanumeric. Finally, the two passwords must match. For example, a 5-character
                // password with a matching confirmation fails on length.
                if (phone.length() < 11 || !CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToastThrottled(this, "手机号错误");
                } else if (verifyCode.length() < 4 || !CommonUtils.isDigitsOnly(verifyCode)) {
                    CommonUtils.showToastThrottled(this, "验证码错误");
                } else if (password.length()<6) {
                    CommonUtils.showToastThrottled(this, "密码长度为6-12位");
                }else if(!CommonUtils.isAlphanumeric(password)){
                    CommonUtils.showToastThrottled(this, "密码格式输入错误");
                }
                 else if (!password.equals(confirmPassword)) {
                    CommonUtils.showToastThrottled(this, "当前输入密码不一致");
                } else {
                    submitPasswordReset(phone, verifyCode, password);
                }
                break;
            case R.id.btn_getcode:
                String cellPhone = phoneEdit.getText().toString().trim();
                // This check repeats the phone rule from confirm before the number is handed to
                // sendVerifyCode.
                if (cellPhone.length() < 11 || !CommonUtils.isMobileNumber(cellPhone)) {
                    CommonUtils.showToastThrottled(this, "手机号错误");
                } else {
                    sendVerifyCode(cellPhone);
                }
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void submitPasswordReset(String phone, String code, String password) {
        // Only a successful call is handled; when success is false, nothing is shown. Error 0
        // shows a success toast and closes the screen. Error 102 reports a wrong code. Any other
        // value shows a generic error.
        DoctorApi.getInstance().recoverPassword(this, phone, code, password, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String result, Boolean success) {
                if (success) {
                    UserEntity userEntity = UserEntity.toObject(result);
                    if (userEntity.error == 0) {
                        CommonUtils.showToastThrottled(ForgetPwdActivity.this, "修改成功");
                        finish();
                    } else if (userEntity.error == 102) {
                        CommonUtils.showToastThrottled(ForgetPwdActivity.this, "验证码错误");
                    } else {
                        CommonUtils.showToastThrottled(ForgetPwdActivity.this, "其他错误");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking pairs this onResume call with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
