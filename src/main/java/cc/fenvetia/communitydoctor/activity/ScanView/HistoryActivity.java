/*
 * Lists the user's past scans from the server and opens a tapped one in DrugsResultActivity.
 * onCreate gets the ActivityHelper, sets up the title and views, then calls loadHistory, which
 * asks DoctorApi for the history through responseCallback. A successful reply is parsed into
 * historyScan and feeds a HistoryAdapter. A failed request shows the no-network layout, whose
 * retry button calls loadHistory again.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.adapter.HistoryAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.database.ActivityHelper;
import cc.fenvetia.communitydoctor.entity.HistoryScanEntity;

public class HistoryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView listView;
    private LinearLayout noNetLayout;
    /**
     * Obtained in onCreate and closed in onDestroy.
     */
    private ActivityHelper helper;

    /**
     * Last parsed reply. Its historyScanList backs both the adapter and the item taps in
     * onItemClick.
     */
    private HistoryScanEntity historyScan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        helper = ActivityHelper.getInstance(this);
        initTitleBar();
        initViews();
        loadHistory();
    }

    private void initTitleBar() {
        if (null != titleBar) {
            TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            title.setText("历史记录");
            TextView rightHisBtn = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            rightHisBtn.setVisibility(View.GONE);
        }
    }

    private void loadHistory(){
        // Without a user holder no request is sent, and the list stays empty with the no-network
        // layout unchanged.
        if (null != userHolder){
            DoctorApi.getInstance().getScannedHistory(this,userHolder.user.private_token,"",responseCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
        // Clears the field holding the anonymous callback, which keeps a reference back to this
        // activity.
        if (null != responseCallback){
            responseCallback = null;
        }
    }

    DoctorApi.ResultCallback responseCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            if (success){
                historyScan = HistoryScanEntity.toObject(result);
                // Error 0 hides the no-network layout and binds a fresh adapter, and error 100
                // opens HomeActivity with the conflict flag. Other error codes change nothing on
                // screen.
                if (historyScan.error == 0){
                    noNetLayout.setVisibility(View.GONE);
                    HistoryAdapter adapter = new HistoryAdapter(HistoryActivity.this,historyScan.historyScanList);
                    listView.setAdapter(adapter);
                }else if (historyScan.error == 100){
                    Intent i = new Intent(HistoryActivity.this,HomeActivity.class);
                    i.putExtra("conflict",true);
                    startActivity(i);
                }
            }else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_history);
        listView.setOnItemClickListener(this);

        noNetLayout = (LinearLayout) findViewById(R.id.nonet);
        ((Button) findViewById(R.id.btn_renet)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // btn_renet repeats the history request, and rl_back closes this screen.
        switch (view.getId()) {
            case R.id.btn_renet:
                loadHistory();
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes historyScanList directly, which holds because the adapter is built
        // from that same list.
        Intent intent = new Intent(HistoryActivity.this,DrugsResultActivity.class);
        intent.putExtra("drugdetails",historyScan.historyScanList.get(position));
        startActivity(intent);
    }
}
