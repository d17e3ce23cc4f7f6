/*
 * Shows a patient's past nutrition suggestions, identified by the "app_id" extra, and lets the
 * doctor open or delete them. loadHistories runs on create, from the retry button in the
 * no-network layout, and when the detail screen returns result 201; loadCallback answers it by
 * installing a new adapter. Tapping a row opens the detail screen for that row. The adapter's
 * delete callback asks for confirmation, erases the record on the server, and deleteCallback
 * refreshes the existing adapter in place. The fields prescription and adapter are shared between
 * these callbacks and the click handlers.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.PrescriptionAdapter;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionEntity;

import com.hyphenate.easeui.widget.EaseAlertDialog;

/**
 * 历史营养建议
 */
public class HistoryNutritiousSuggestionActivity extends BaseActivity implements AdapterView.OnItemClickListener,PrescriptionAdapter.DeleteListener {

    private ListView listView;
    private PrescriptionAdapter adapter;
    /**
     * Shown only after a load request reports failure, and hidden again by the next successful
     * reply.
     */
    private LinearLayout nonetLayout;
    private Intent intent;
    /**
     * Patient id read once in onCreate and passed to both the load and the erase requests.
     */
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_nutritious_suggestion);

        intent = getIntent();
        appId=intent.getStringExtra("app_id");

        initTitleBar();
        initViews();

        loadHistories();

    }

    private void initViews(){
        listView= (ListView) findViewById(R.id.lv_history_nutritious);
        listView.setOnItemClickListener(this);

        // The retry button inside the no-network layout re-runs the same load request.
        nonetLayout=(LinearLayout)findView(R.id.nonet);
        Button renetBtn=(Button)findView(R.id.btn_renet);
        renetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistories();
            }
        });
    }

    private void loadHistories(){
        // Uses the logged-in user's token from userHolder; the reply is handled by loadCallback.
        DoctorMappApi.getInstance().getAllPrescriptionHistories(this, userHolder.user.private_token, appId,loadCallback);
    }

    private void initTitleBar() {
        // titleBar can be null, and then no title is set; the right icon is hidden because this
        // screen has no title action.
        if (titleBar != null) {
            TextView titleText = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            titleText.setText("历史营养建议");

            View btnMore = titleBar.findViewById(R.id.iv_rightitle);
            btnMore.setVisibility(View.GONE);
        }
    }

    /**
     * This holds the last response with error 0. Item clicks and deletes index its histories by list
     * position, which works because the adapter is built from, or refreshed with, this same list.
     */
    private PrescriptionEntity prescription;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(this,HistoryNutritiousDetailActivity.class);
        intent.putExtra("prescription_id",prescription.histories.get(position).prescription_id);
        intent.putExtra("prescription_history_id",prescription.histories.get(position).prescription_history_id);
        // Request code 200 is not checked on return: onActivityResult reacts only to resultCode
        // 201.
        startActivityForResult(intent,200);
    }

    ResultCallback loadCallback=new ResultCallback() {
        @Override
        public void onResult(String responseString, Boolean success) {

            if (success){
                // The retry layout is hidden as soon as the request succeeds, before the error
                // code is known.
                nonetLayout.setVisibility(View.GONE);
                PrescriptionEntity entity=PrescriptionEntity.toObject(responseString);
                // Error 0 fills the list, and 100 sends the user to HomeActivity with the
                // "conflict" flag. Any other code leaves the screen and prescription as they were.
                if (entity.error==0){
                    prescription=entity;
                    // Each successful load builds a new adapter instead of refreshing the old one,
                    // so the adapter field always points to the one the list shows.
                    adapter=new PrescriptionAdapter(HistoryNutritiousSuggestionActivity.this,prescription.histories);
                    adapter.setDeleteListener(HistoryNutritiousSuggestionActivity.this);
                    listView.setAdapter(adapter);

                }else if (entity.error==100){
                    Intent intent=new Intent(HistoryNutritiousSuggestionActivity.this,HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
            }else {
                // On failure the list keeps any rows it already had; only the retry layout
                // appears.
                nonetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void delete(final int position) {
        new EaseAlertDialog(this, "提示", "确定删除该营养建议吗？", null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                // Only a confirmed dialog sends the erase request; dismissing it does nothing.
                if (confirmed){
                    // Records with an empty history id are skipped without a request; otherwise
                    // the id string is parsed to an int, e.g. "42" becomes 42.
                    if (!TextUtils.isEmpty(prescription.histories.get(position).prescription_history_id))
                        DoctorMappApi.getInstance().erasePrescriptionHistory(HistoryNutritiousSuggestionActivity.this,userHolder.user.private_token,appId,Integer.parseInt(prescription.histories.get(position).prescription_history_id),deleteCallback);
                }
            }
        }, true).show();
    }

    ResultCallback deleteCallback=new ResultCallback() {
        @Override
        public void onResult(String responseString, Boolean success) {
            if (success){
                // A delete response with error 0 carries the updated histories, so it replaces
                // prescription and later positions line up with the refreshed adapter.
                PrescriptionEntity entity=PrescriptionEntity.toObject(responseString);
                if (entity.error==0){
                    prescription=entity;
                    // adapter is null when no load has succeeded yet; the new list is then kept
                    // only in prescription.
                    if (adapter!=null){
                        adapter.setPrescriptions(prescription.histories);
                        adapter.notifyDataSetChanged();
                    }


                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these fields does not affect requests already in flight, because they hold
        // their own reference to the callback object.
        if (loadCallback!=null)
            loadCallback=null;
        if (deleteCallback!=null)
            deleteCallback=null;
        if (prescription!=null)
            prescription=null;
        if (adapter!=null)
            adapter=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result 201 reloads the list, whatever the request code.
        if (resultCode==201)
            loadHistories();
    }
}
