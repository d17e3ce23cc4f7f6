/*
 * Shows one history record, passed as the serializable "drugdetails" extra, as five label/value
 * rows under a title bar with its right view hidden. onCreate reads the extra before initDetails,
 * because initDetails reads historyScan's fields.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.adapter.DrugResultAdapter;
import cc.fenvetia.communitydoctor.entity.HistoryScanEntity;

public class HistoryDetailsActivity extends BaseActivity {
    private HistoryScanEntity.HistoryScan historyScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        historyScan = (HistoryScanEntity.HistoryScan) getIntent().getSerializableExtra("drugdetails");
        initTitleBar();
        initDetails();
    }


    private void initDetails() {
        ListView listView = (ListView) findView(R.id.lv_history);

        String[] alias = new String[]{"药品名称:","生产厂家:","生产日期:","有效期:","药品电子监管码:"};
        // The third and fourth values are empty strings, so those two labels show with no value.
        // The other three come from the record in label order.
        String[] array = new String[]{historyScan.drug_name,historyScan.company_name,"","",historyScan.drug_code};
        DrugResultAdapter adapter = new DrugResultAdapter(alias, array, this);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        if (null != titleBar) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText("历史记录");
            TextView rightHisBtn = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            rightHisBtn.setVisibility(View.GONE);
        }
    }
}
