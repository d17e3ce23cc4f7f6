/*
 * Shows one text, either indication or usage, taken from the intent extra of the same name, and
 * titles the screen to match. Both extras are read before initTitleBar and showContent run, since
 * each of them tests both values.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class IndicationAndUsageActivity extends BaseActivity{

    private String indication;
    private String usage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indication_and_usage);
        indication = getIntent().getStringExtra("indication");
        usage = getIntent().getStringExtra("usage");
        initTitleBar();
        showContent();
    }

    private void showContent() {
        TextView content = (TextView) findView(R.id.content);

        if (!TextUtils.isEmpty(indication)) {
            content.setText(indication);
        }
        // Usage is applied second, so when both extras are non-empty the usage text replaces the
        // indication text, just as the usage title does in initTitleBar. When both are empty, the
        // view keeps its layout text.
        if (!TextUtils.isEmpty(usage)){
            content.setText(usage);
        }
    }

    private void initTitleBar() {
        if (null != titleBar) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            if (!TextUtils.isEmpty(indication)){
                title.setText(R.string.indication);
            }
            if (!TextUtils.isEmpty(usage)){
                title.setText(R.string.usage);
            }

            View rightHisBtn = titleBar.findViewById(R.id.iv_rightitle);
            rightHisBtn.setVisibility(View.GONE);
        }
    }
}
