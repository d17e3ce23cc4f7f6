/*
 * Edits one name string. The value arrives in the extra named by key, and Save returns the trimmed
 * text under the same key with RESULT_OK. key and title are read in onCreate, so a subclass sets
 * them in its constructor.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.filter.NameInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;

/**
 * 修改昵称：输入框预填 extra "nickname"，点标题栏的“保存”以 RESULT_OK 带回同名 extra。
 */
public class UpdateNicknameActivity extends BaseActivity {
    /** 传入和带回的 extra 键 */
    protected String key = "nickname";
    protected String title = "修改昵称";
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        nameEdit = findView(R.id.et_name);
        String name = getIntent().getStringExtra(key);
        if (name != null) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        // Added after the prefill, so the initial text is not passed through NameInputFilter; only
        // later edits are. setFilters replaces any filters declared in the layout.
        nameEdit.setFilters(new InputFilter[]{new NameInputFilter(this)});
        ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText(title);
        // titleBar is used without a check, so the theme needs to provide an ActionBar.
        TextView save = (TextView) titleBar.findViewById(R.id.iv_rightitle);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = nameEdit.getText().toString().trim();
                // Empty or spaces-only input shows a toast and keeps the screen open without
                // setting a result.
                if (TextUtils.isEmpty(text)) {
                    CommonUtils.showToastThrottled(UpdateNicknameActivity.this, "不能为空");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(key, text));
                finish();
            }
        });
    }
}
