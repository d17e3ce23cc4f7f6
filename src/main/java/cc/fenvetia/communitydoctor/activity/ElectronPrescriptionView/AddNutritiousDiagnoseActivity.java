/*
 * Lets the user enter or edit a nutrition diagnosis of at most 20 characters and hands it back to
 * the calling activity. Text passed in the "nutritiousDiagnose" extra pre-fills the box. A counter
 * view shows how many characters remain. The Save action in the title bar returns the trimmed text
 * as the "diagnoseStr" extra with RESULT_OK.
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
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;

/**
 * 输入营养诊断页面
 */
public class AddNutritiousDiagnoseActivity extends BaseActivity implements View.OnClickListener {
    private EditText diagnoseEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nutritious_diagnose);
        initTitleBar();
        initDiagnoseInput();
    }

    /**
     * 初始化输入框
     */
    private void initDiagnoseInput() {
        diagnoseEditText = (EditText) findView(R.id.et_add_diagnose);
        // The LengthFilter stops input at 20 characters, which keeps the counter below from going
        // negative.
        diagnoseEditText.setFilters(new InputFilter[]{new PasswordInputFilter(this), new InputFilter.LengthFilter(20)});
        final TextView countView = (TextView) findView(R.id.tv_count);
        diagnoseEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    // Shows the remaining room: for example, 5 typed characters give "15", and an
                    // empty box shows the full 20.
                    countView.setText((20 - s.length()) + "");
                } else {
                    countView.setText("20");
                }
            }
        });
        // The watcher is registered before this pre-fill, so setText also triggers
        // afterTextChanged and the counter starts at the right value.
        String nutritiousDiagnose = getIntent().getStringExtra("nutritiousDiagnose");
        if (!TextUtils.isEmpty(nutritiousDiagnose)) {
        	diagnoseEditText.setText(nutritiousDiagnose);
        	diagnoseEditText.setSelection(nutritiousDiagnose.length());
        }
    }

    /**
     * Reuses the title bar's right text view as a Save button with its background removed; when
     * titleBar is null, nothing is wired.
     */
    private void initTitleBar() {
        if (titleBar != null) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText("营养诊断");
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
                String diagnoseStr = diagnoseEditText.getText().toString().trim();
                // Text made only of spaces trims to empty, so it shows the input_hint toast and
                // keeps the screen open.
                if (TextUtils.isEmpty(diagnoseStr)) {
                    String content = getResources().getString(R.string.input_hint);
                    CommonUtils.showToastThrottled(getApplicationContext(), content);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("diagnoseStr", diagnoseStr);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
