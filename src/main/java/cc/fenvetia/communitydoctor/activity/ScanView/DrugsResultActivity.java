/*
 * Shows one scanned drug's details as label/value rows, taken either from a history record passed
 * in the intent or from a server lookup. Without a history record, onCreate registers this
 * activity as a location listener, and onReceiveLocation then calls DoctorApi with this as the
 * callback. onResult parses the reply into drugsDetails and calls showDetails. A history record is
 * shown at once and starts no lookup. The share button and the two detail rows read whichever of
 * drugsDetails and historyScan is set, and onDestroy stops the shared LocationHelper.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.adapter.DrugResultAdapter;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyFriendsActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.database.ActivityHelper;
import cc.fenvetia.communitydoctor.entity.DrugsDetailsEntity;
import cc.fenvetia.communitydoctor.entity.HistoryScanEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.LocationHelper;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.umeng.analytics.MobclickAgent;

public class DrugsResultActivity extends BaseActivity implements View.OnClickListener, DoctorApi.ResultCallback , BDLocationListener {

    private ListView drugsListView;
    private TextView titleView;
    private TextView rightTitleView;
    private RelativeLayout indicationLayout;
    private RelativeLayout usageLayout;
    private LinearLayout noDataLayout;
    /**
     * Assigned only in onResult from the server reply, so it stays null while the screen shows a
     * history record.
     */
    private DrugsDetailsEntity drugsDetails;
    /**
     * Code from the "drug_code" extra, sent with every lookup made in onReceiveLocation.
     */
    private String drugCode;
    /**
     * Falls back to an empty string when no user is stored, so a lookup is still sent rather than
     * skipped.
     */
    private String privateToken;
    private ActivityHelper helper;
    /**
     * From the "fromShare" extra, default false. It picks queryOnHistory over queryDrug and keeps
     * the prompt dialog in showDetails from appearing.
     */
    private boolean fromShare;

    /**
     * Record from the "drugdetails" extra. When present, the screen shows it directly and never
     * registers for location, so no lookup runs.
     */
    private HistoryScanEntity.HistoryScan historyScan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_result);
        initTitleBar();
        initViews();
        drugCode = getIntent().getStringExtra("drug_code");
        fromShare = getIntent().getBooleanExtra("fromShare",false);
        // Reads the stored user twice, once to test it for null and once to take its token.
        privateToken = (SharedPrefs.getUser(getApplicationContext()) != null ) ? SharedPrefs.getUser(getApplicationContext()).user.private_token : "";
        historyScan = (HistoryScanEntity.HistoryScan) getIntent().getSerializableExtra("drugdetails");

        // Only a screen without a record waits for a location fix, because the lookup is started
        // from onReceiveLocation.
        if (null == historyScan){
            LocationHelper.getInstance(this).getLocationClient().registerLocationListener(this);
        }else {
            showDetails();
        }

        // When offline with no record to show, the title, share button and detail rows give way to
        // the no-data layout. A record that is already shown stays visible offline.
        if (!EaseCommonUtils.isNetWorkConnected(getApplicationContext())){

            if (null == historyScan){
                titleView.setVisibility(View.GONE);
                indicationLayout.setVisibility(View.GONE);
                usageLayout.setVisibility(View.GONE);
                rightTitleView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics calls bracket the time
        // the screen is in front.
        MobclickAgent.onResume(this);
    }

    private void initTitleBar() {
        // The title and share views are looked up in the action bar's custom view, not in the
        // activity layout.
        titleView = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_midtitle);
        titleView.setText("药品信息");
        titleView.setVisibility(View.VISIBLE);
        rightTitleView = (TextView) getActionBar().getCustomView().findViewById(R.id.iv_rightitle);
        rightTitleView.setVisibility(View.VISIBLE);

        rightTitleView.setBackgroundResource(R.drawable.icon_scanresult_share);
        // Passes name, company and code to MyFriendsActivity, from the server reply if there is
        // one and otherwise from the history record. With neither, the friend screen opens without
        // drug extras.
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(DrugsResultActivity.this,MyFriendsActivity.class);
                if (drugsDetails != null){
                    i.putExtra("drugname",drugsDetails.drugs.drug_name);
                    i.putExtra("drugcompany", drugsDetails.drugs.company_name);
                    i.putExtra("drugcode",drugsDetails.drugs.drug_code);
                }else if (historyScan != null){
                    i.putExtra("drugname",historyScan.drug_name);
                    i.putExtra("drugcompany",historyScan.company_name);
                    i.putExtra("drugcode", historyScan.drug_code);
                }

                startActivity(i);
            }
        });
    }

    private void initViews() {
        drugsListView = (ListView) findViewById(R.id.lv_drugs_details);
        indicationLayout = (RelativeLayout) findView(R.id.rl_indication);
        usageLayout = (RelativeLayout) findView(R.id.rl_usage);
        indicationLayout.setOnClickListener(this);
        usageLayout.setOnClickListener(this);
        noDataLayout = (LinearLayout) findView(R.id.lin_nodata);
    }



    /**
     * Fills the list with five label/value rows from whichever source is set. If both were set,
     * the history rows would replace the server rows because they are bound last. Only the history
     * branch reveals the detail rows here; onResult does that for the server branch.
     */
    private void showDetails() {
        if (drugsDetails != null ) {
            // The prompt dialog appears only for a fresh lookup, not one opened from a share, and
            // only when the user's is_promoter is 0.
            if (!fromShare) {
                if (userHolder.user.is_promoter == 0) {
                    PromptDialog signSuccess = new PromptDialog(this, 4);
                    // A positive credits value goes into the dialog content with result 100, while
                    // null or non-positive credits leave the content unset and use 101. For
                    // example, "5" shows 5 with 100, and "0" gives 101.
                    if (drugsDetails.credits != null && Integer.parseInt(drugsDetails.credits) > 0) {
                        signSuccess.setContent(drugsDetails.credits);
                        signSuccess.setShareResult(100);
                    } else {
                        signSuccess.setShareResult(101);
                    }
                    signSuccess.show();
                }
            }

            String[] alias = new String[]{"药品名称:", "生产厂家:", "当前扫描次数:", "药品电子监管码:", "首次扫描时间:"};
            // Values line up one to one with the labels above. The first query time is reformatted
            // through CommonUtils.isoDateTimeToDotDateTime before display.
            String[] array = new String[]{drugsDetails.drugs.drug_name, drugsDetails.drugs.company_name, drugsDetails.drugs.query_count, drugsDetails.drugs.drug_code, CommonUtils.isoDateTimeToDotDateTime(drugsDetails.drugs.first_query_time)};

            DrugResultAdapter adapter = new DrugResultAdapter(alias, array, this);

            drugsListView.setAdapter(adapter);
        }
        
        if (historyScan != null){
            String[] alias = new String[]{"药品名称:","生产厂家:","当前扫描次数:","药品电子监管码:","首次扫描时间:"};
            String[] array = new String[]{historyScan.drug_name,historyScan.company_name,historyScan.query_count,historyScan.drug_code, CommonUtils.isoDateTimeToDotDateTime(historyScan.first_query_time)};

            DrugResultAdapter adapter = new DrugResultAdapter(alias, array, this);

            drugsListView.setAdapter(adapter);

            indicationLayout.setVisibility(View.VISIBLE);
            usageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Both rows open IndicationAndUsageActivity with a single extra, usage or indication,
        // which that screen uses to choose its title and text. A history value is put after a
        // server value under the same key, so it would win.
        switch (view.getId()){
            case R.id.rl_usage://用法用量
                Intent usageIntent = new Intent(this,IndicationAndUsageActivity.class);
                if (drugsDetails != null){
                    usageIntent.putExtra("usage",drugsDetails.drugs.usage);
                }
                if (historyScan != null){
                    usageIntent.putExtra("usage",historyScan.usage);
                }

                startActivity(usageIntent);
                break;

            case R.id.rl_indication://适应症
                Intent indicationIntent = new Intent(this,IndicationAndUsageActivity.class);
                if (drugsDetails != null){
                    indicationIntent.putExtra("indication",drugsDetails.drugs.indication);
                }
                if (historyScan != null){
                    indicationIntent.putExtra("indication",historyScan.indication);
                }

                startActivity(indicationIntent);
                break;


            default:
                break;
        }
    }

    @Override
    public void onResult(String result, Boolean success) {
        // Only error 0 shows the details and reveals the rows. Error 100 shows the no-data state
        // and opens HomeActivity with the conflict flag, and any other error or a failed request
        // shows the no-data state only.
        if (success) {
            drugsDetails = DrugsDetailsEntity.toObject(result);
            if (drugsDetails.error == 0){

                showDetails();
                indicationLayout.setVisibility(View.VISIBLE);
                rightTitleView.setVisibility(View.VISIBLE);
                usageLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }else if (drugsDetails.error == 100){
                titleView.setVisibility(View.GONE);
                indicationLayout.setVisibility(View.GONE);
                usageLayout.setVisibility(View.GONE);
                rightTitleView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                Intent intent = new Intent(DrugsResultActivity.this, HomeActivity.class);
                intent.putExtra("conflict",true);
                startActivity(intent);
            }
            else {
                titleView.setVisibility(View.GONE);
                indicationLayout.setVisibility(View.GONE);
                usageLayout.setVisibility(View.GONE);
                rightTitleView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

        }else {
            titleView.setVisibility(View.GONE);
            indicationLayout.setVisibility(View.GONE);
            usageLayout.setVisibility(View.GONE);
            rightTitleView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != helper) {
            helper.close();
        }
        // Stops the LocationHelper singleton whose fixes drive the lookup in onReceiveLocation.
        LocationHelper.getInstance(this).stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A drug opened from a share is looked up through queryOnHistory without using the
        // location. A normal scan needs a fix and sends latitude and longitude as strings. A null
        // fix only shows a throttled toast, so that callback makes no query.
        if (fromShare){
            DoctorApi.getInstance().queryOnHistory(this,privateToken,drugCode,this);
        }else if (location != null) {
            // Coordinates travel as the default double-to-string text, so a latitude of 31.2 is
            // sent as "31.2".
            String latitude = location.getLatitude() + "";
            String longitude = location.getLongitude() + "";
            DoctorApi.getInstance().queryDrug(this, privateToken, drugCode, latitude, longitude, this);
        }else {
            CommonUtils.showToastThrottled(this,"无法获取位置信息");
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
