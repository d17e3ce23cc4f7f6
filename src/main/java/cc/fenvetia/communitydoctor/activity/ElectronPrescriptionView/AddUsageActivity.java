/*
 * Lets the user type a usage text of at most 10 characters, saves it to the server and returns the
 * server's answer to the caller. Save in the title bar sends the trimmed text with the user's
 * private_token through DoctorMappApi.addAdminText. usageCallback parses the reply into a
 * DosagAndAdministrationsEntity; when its error code is 0, it returns the entity as the "usage"
 * extra with RESULT_OK and closes the screen.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.DosagAndAdministrationsEntity;

/**
 * 添加用法
 */
public class AddUsageActivity extends BaseActivity implements View.OnClickListener {

    private EditText usageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_usage);
        initTitleBar();
        initUsageInput();
    }

    /**
     * 初始化输入框
     */
    private void initUsageInput() {
        usageEditText = (EditText) findViewById(R.id.et_add_usage);
        // Input stops at 10 characters, so the remaining count shown below stays between 0 and 10.
        usageEditText.setFilters(new InputFilter[]{new PasswordInputFilter(this), new InputFilter.LengthFilter(10)});
        final TextView countView = (TextView) findViewById(R.id.tv_count);
        usageEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    // For example, 3 typed characters show "7".
                    countView.setText((10 - s.length()) + "");
                } else {
                    countView.setText("10");
                }
            }
        });
    }

    private void initTitleBar() {
        if (titleBar != null) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText("添加用法");
            TextView ivRight = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            ivRight.setText("保存");
            ivRight.setOnClickListener(this);
            ivRight.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rightitle:
                // Input made only of whitespace trims to empty and is rejected with a toast before
                // any request is made.
                String usage = usageEditText.getText().toString().trim();
                if (TextUtils.isEmpty(usage)) {
                    CommonUtils.showToastThrottled(getApplicationContext(), "请输入内容");
                    return;
                }
                // The screen stays open while the request runs; only usageCallback closes it.
                DoctorMappApi.getInstance().addAdminText(this, userHolder.user.private_token,
                        usage, usageCallback);
                break;
            default:
                break;
        }
    }

    ResultCallback usageCallback = new ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            // A failed request or a non-zero error code leaves the screen open with no message, so
            // the user can tap Save again.
            if (success) {
                DosagAndAdministrationsEntity dosagAndAdministrationsEntity =
                        DosagAndAdministrationsEntity.toObject(response);
                if (dosagAndAdministrationsEntity.error == 0) {
                    Intent intent = new Intent();
                    // Putting the entity object into an Intent requires
                    // DosagAndAdministrationsEntity to be Serializable or Parcelable.
                    intent.putExtra("usage", dosagAndAdministrationsEntity);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field does not affect a request already sent, since addAdminText was handed
        // its own reference to the callback.
        if (usageCallback != null) {
            usageCallback = null;
        }
    }
}
