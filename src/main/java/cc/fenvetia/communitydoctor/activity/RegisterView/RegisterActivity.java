/*
 * Drives patient sign-up: four text fields and an agreement checkbox gate two buttons, whose
 * active state is shown by swapping the background drawable and attaching or detaching this
 * activity as click listener. Each text change and checkbox click reruns initData, which
 * recomputes both buttons; the inherited countdown hooks and the shared counting flag keep the
 * code button inactive while a countdown runs. A register click validates the inputs, posts them
 * through DoctorApi, saves the returned user and logs into the Hyphenate IM client. Login success
 * or failure is relayed through a main-looper Handler, which either opens HomeActivity or shows an
 * error toast.
 */
package cc.fenvetia.communitydoctor.activity.RegisterView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BasePersonActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.filter.CharInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class RegisterActivity extends BasePersonActivity implements View.OnClickListener {

    /*
    * 1.用到的变量
    * */

    private EditText phoneEdit,                    //手机号码输入框
                    codeEdit,                      //验证码输入框
                    pwdEdit,                       //密码输入框
                    pwdConfirmEdit;                //确认密码输入框
    private Button  getCodeButton,                 //获取验证码按钮
                    registerButton;                //注册按钮
    private CheckBox agreeCheckBox;                //同意用户注册协议

    /*
    * 2.自由使用的方法
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        initViews();
        startCountdown();
    }

    /**
     * The password fields are capped at 12 characters here, so the 6-character minimum in onClick
     * yields the 6-12 range stated in its toast.
     */
    private void initViews(){
        // 绑定控件
        phoneEdit = (EditText) findViewById(R.id.et_register);
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdEdit.setFilters(new InputFilter[]{new CharInputFilter(this), new InputFilter.LengthFilter(12)});
        pwdConfirmEdit = (EditText) findViewById(R.id.et_pwdconfirm);
        pwdConfirmEdit.setFilters(new InputFilter[]{new CharInputFilter(this), new InputFilter.LengthFilter(12)});
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_submit);
        agreeCheckBox.setOnClickListener(this);
        TextView protocalText = (TextView) findViewById(R.id.tv_protocol);
        registerButton = (Button) findViewById(R.id.btn_register);
        // 设置监听
        protocalText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // 文本框被改变时使用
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

    private void initActionBar(){
        // Assumes the action bar already holds a custom view containing rl_back, tv_midtitle and
        // iv_rightitle; otherwise these lookups return null.
        ViewGroup view = (ViewGroup) getActionBar().getCustomView();
        RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_midtitle = (TextView) view.findViewById(R.id.tv_midtitle);
        tv_midtitle.setText("注册");
        TextView tv_rititle = (TextView) view.findViewById(R.id.iv_rightitle);
        // GONE removes the right title from the layout entirely rather than just hiding it.
        tv_rititle.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.btn_getcode:
                String phone = phoneEdit.getText().toString().trim();
                // The length check runs before isMobileNumber, so an empty or short number gets
                // the length message, e.g. "1380013" (7 digits) never reaches the format check.
                if (phone.length() < 11) {
                    CommonUtils.showToastThrottled(this, "手机位数不对、手机号为空");
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToastThrottled(this, "请输入正确的手机号");
                } else {
                    sendVerifyCode(phone);
                }
                break;
            // 同意协议选择框
            case R.id.cb_submit:
                initData();
                break;
            // 用户协议
            case R.id.tv_protocol:
                Intent intent = new Intent(this, UserProtocalActivity.class);
                startActivity(intent);
                break;
            // 提交注册
            case R.id.btn_register:
                // Checks run in order and stop at the first failure: phone length, phone format, a
                // code of at least 6 digits, password length, alphanumeric password, then an exact
                // match with the confirmation.
                String phone1 = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                String pwdConfirm = pwdConfirmEdit.getText().toString().trim();
                if (phone1.length() < 11) {
                    CommonUtils.showToastThrottled(this, "手机位数不对、手机号为空");
                } else if (!CommonUtils.isMobileNumber(phone1)) {
                    CommonUtils.showToastThrottled(this, "请输入正确的手机号");
                } else if (code.length() < 6 || !CommonUtils.isDigitsOnly(code)) {
                    CommonUtils.showToastThrottled(this, "请输入正确的验证码");
                } else if (pwd.length() < 6) {
                    CommonUtils.showToastThrottled(this, "密码长度为6-12位");
                } else if (!CommonUtils.isAlphanumeric(pwd)) {
                    CommonUtils.showToastThrottled(this, "密码格式输入错误");
                } else if (!pwd.equals(pwdConfirm)) {
                    CommonUtils.showToastThrottled(this, "当前输入密码不一致");
                } else{
                    submitRegister();
                }
                break;
            // 返回箭头
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The fields are read again rather than passed in; the button is only reachable through
     * onClick, which has just validated them.
     */
    private void submitRegister() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        DoctorApi.ResultCallback callback = new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String result, Boolean success) {
                // When success is false nothing is shown to the user.
                if (success) {
                    UserEntity state = UserEntity.toObject(result);
                    // Error 0 means registration succeeded; 103, 102 and 2 map to fixed messages,
                    // while 3 and any other code show the server's debug text.
                    if (state.error == 0) {
                        SharedPrefs.saveUser(getApplicationContext(), state);
                        // The IM user name is set before login is started, so the chat helper
                        // already knows it when the login callback fires.
                        ChatHelper.getInstance().setUserName(state.user.app_id);//设置IM用户名
                        EMClient.getInstance().login(state.user.app_id, state.user.app_pwd, loginCallback);
                    } else if (state.error == 103) {
                        CommonUtils.showToastThrottled(RegisterActivity.this, "邀请码错误");
                    } else if (state.error == 102) {
                        CommonUtils.showToastThrottled(RegisterActivity.this, "验证码错误");
                    } else if (state.error == 2) {
                        CommonUtils.showToastThrottled(RegisterActivity.this, "该手机号已存在");
                    } else if (state.error == 3) {
                        CommonUtils.showToastThrottled(RegisterActivity.this, state.debug);
                    } else {
                        CommonUtils.showToastThrottled(RegisterActivity.this, state.debug);
                    }
                }
            }
        };
        DoctorApi.getInstance().patientSignUp(this, phone, pwd, code, callback);
    }

    /**
     * Kept as a field so the same callback is passed to every login attempt.
     */
    EMCallBack loginCallback = new EMCallBack() {

        // Bound to the main looper so the toast, startActivity and finish run on the UI thread,
        // whichever thread the IM SDK uses for callbacks.
        Handler hanlder = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 0:
                        CommonUtils.showToastThrottled(RegisterActivity.this,  "登录成功");
                        Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TOP brings HomeActivity forward and clears
                        // activities stacked above it; finish then removes this screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        CommonUtils.showToastThrottled(RegisterActivity.this,  "其他错误");
                        break;
                    default:
                        break;
                }

            }
        };

        public void onSuccess() {
            // Groups and conversations are loaded before the success message is posted, so they
            // are in place by the time HomeActivity opens.
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            hanlder.sendEmptyMessage(0);
        }

        public void onProgress(int progress, String status) {
        }

        public void onError(int code, String message) {
            hanlder.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCountdownFinished() {
        String phone = phoneEdit.getText().toString().trim();
        // Resets the inherited countdown state; clearing counting lets initData enable the code
        // button again.
        countdownSeconds = -1;
        counting = false;
        // Only the background depends on the phone length: under 11 characters it is grey,
        // otherwise red; the click listener is attached in both branches.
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
        // Shows the remaining seconds followed by a suffix, e.g. 42 becomes "42‘s".
        getCodeButton.setText(countdownSeconds  + "‘s");
        getCodeButton.setOnClickListener(null);
        getCodeButton.setBackgroundResource(R.drawable.register_unselected_border);
        // Setting counting on every tick keeps initData from reactivating the code button while a
        // countdown is in progress.
        counting = true;
    }

    @Override
    protected void initData(){
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String pwdConfirm = pwdConfirmEdit.getText().toString().trim();
        // Only non-emptiness is tested here (for example, a single-character code still enables
        // the button); onClick does the detailed validation.
        if (agreeCheckBox.isChecked() && !"".equals(phone) && !"".equals(code) && !"".equals(pwd) && !"".equals(pwdConfirm)) {
            registerButton.setOnClickListener(this);
            registerButton.setBackgroundResource(R.drawable.register_red_border);
        } else {
            registerButton.setOnClickListener(null);
            registerButton.setBackgroundResource(R.drawable.register_unselected_border);
        }
        // Requires exactly 11 characters, whereas onClick only rejects fewer than 11.
        if (phone.length() == 11 && !counting) {
            getCodeButton.setBackgroundResource(R.drawable.register_red_border);
            getCodeButton.setOnClickListener(this);
        } else {
            getCodeButton.setBackgroundResource(R.drawable.register_unselected_border);
            getCodeButton.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
