/*
 * Shows the fixed health-coin rules layout under a titled bar with the right-side action hidden,
 * while the back area from BaseActivity stays active.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

/**
 * 健康币规则
 */
public class PointsRuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_rule);
        // Skipped when there is no ActionBar, which leaves the layout without a title.
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("健康币规则");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
    }
}
