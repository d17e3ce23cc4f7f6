/*
 * Shows a fixed layout under a title bar whose middle text comes from the drugcode_description
 * string and whose right-side view is hidden. All title work is skipped when titleBar is null.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class DrugCodeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_code);
        initTitleBar();
    }

    private void initTitleBar() {
        if (null != titleBar) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText(getString(R.string.drugcode_description));
            View rightBtn = titleBar.findViewById(R.id.iv_rightitle);
            rightBtn.setVisibility(View.GONE);
        }
    }
}
