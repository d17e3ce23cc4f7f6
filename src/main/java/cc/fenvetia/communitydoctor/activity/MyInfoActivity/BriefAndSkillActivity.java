/*
 * Fills the doctor introduction screen with the brief and skill texts from the signed-in user's
 * doctor_intro, and hides the title bar's right item.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class BriefAndSkillActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief_and_skill);
        initTitle();
        fillContent();
    }

    private void fillContent() {
        TextView briefView = (TextView) findView(R.id.tv_brief);
        TextView skillView = (TextView) findView(R.id.tv_skill);
        // If doctor_intro is missing, or the brief or skill is empty, the matching TextView keeps
        // whatever text the layout gives it.
        if (userHolder.user.doctor_intro != null) {
            if (!TextUtils.isEmpty(userHolder.user.doctor_intro.brief)) {
                briefView.setText(userHolder.user.doctor_intro.brief);
            }
            if (!TextUtils.isEmpty(userHolder.user.doctor_intro.skill)) {
                skillView.setText(userHolder.user.doctor_intro.skill);
            }
        }
    }

    private void initTitle() {
        // The title is set only when the base class supplies a title bar.
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("医生简介");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
    }
}
