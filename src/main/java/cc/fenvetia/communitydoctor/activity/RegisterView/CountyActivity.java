/*
 * Last step of region picking: it shows the children of a city passed in the "district" extra,
 * with the province name passed in "province", and returns the full display name and id of the
 * picked region. The fetch runs on creation and again from the retry button. onResult stores the
 * parsed DistrictEntity that the adapter and the click handler read. Only entries without a
 * further level can be chosen, and choosing one finishes with RESULT_OK.
 */
package cc.fenvetia.communitydoctor.activity.RegisterView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DistrictEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

public class CountyActivity extends BaseActivity implements AdapterView.OnItemClickListener, DoctorApi.ResultCallback {

    private ListView districtList;

    private View noNetView;

    /**
     * Latest parsed response; the adapter and click handler index its districts list, so it must
     * be set by a successful onResult first.
     */
    private DistrictEntity districtEntity;
    private DistrictEntity.District selectedDistrict;
    /**
     * Kept only to prefix the returned display name.
     */
    private String provinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        setupTitleBar();

        districtList = (ListView) findView(R.id.lv_district);
        districtList.setOnItemClickListener(this);

        selectedDistrict = (DistrictEntity.District) getIntent().getSerializableExtra("district");
        provinceName = getIntent().getStringExtra("province");

        noNetView = findView(R.id.nonet);
        Button renet = (Button) findView(R.id.btn_renet);
        renet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDistricts();
            }
        });

        // The fetch runs only when a city was passed in the intent.
        if (selectedDistrict != null) {
            loadDistricts();
        }
    }

    private void loadDistricts() {
        // Requests the children of the selected city with "1" and "50" as string arguments; the
        // answer arrives in onResult.
        DoctorApi.getInstance().getDistricts(CountyActivity.this, selectedDistrict.district_id, "1", "50", this);
    }

    private void setupTitleBar() {

        if (titleBar != null) {

            TextView midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            midTitle.setText("地区列表");

            View rightTitle = titleBar.findViewById(R.id.iv_rightitle);
            rightTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(String result, Boolean isOk) {
        if (isOk) {
            districtEntity = DistrictEntity.toObject(result);
            // Unlike the other region screens, error codes 5 and other non-zero codes hide the
            // retry view and show only a toast; the view appears only when the request itself
            // fails.
            if (districtEntity.error == 0) {
                noNetView.setVisibility(View.GONE);
                CountyDistrictAdapter districtAdapter = new CountyDistrictAdapter(CountyActivity.this, R.layout.item_district);
                districtList.setAdapter(districtAdapter);
                districtAdapter.notifyDataSetChanged();
            } else if(districtEntity.error == 5){
                noNetView.setVisibility(View.GONE);
                CommonUtils.showToastThrottled(CountyActivity.this, "地区列表为空");
            }else {
                noNetView.setVisibility(View.GONE);
                Toast.makeText(CountyActivity.this, districtEntity.debug + "", Toast.LENGTH_LONG).show();
            }
        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries whose has_child is "1" are ignored, so tapping them does nothing and this screen
        // stays open.
        if (!"1".equals(districtEntity.districts.get(position).has_child)) {
            // For province "P", city "C" and clicked county "X" the returned name is "P C  X", one
            // space then two, together with X's district_id.
            setResult(RESULT_OK, new Intent()
                    .putExtra("name", provinceName + " " + selectedDistrict.name + "" + "  " + districtEntity.districts.get(position).name)
                    .putExtra("district_id", districtEntity.districts.get(position).district_id));
            finish();
        }
    }

    /**
     * Count and rows come straight from the activity's districtEntity instead of ArrayAdapter's
     * own storage.
     */
    class CountyDistrictAdapter extends ArrayAdapter<DistrictEntity.District> {
        private Context context;

        public CountyDistrictAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
        }

        @Override
        public int getCount() {
            return districtEntity.districts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, without reusing convertView.
            View view = View.inflate(context, R.layout.item_district, null);
            final TextView tvDistrictName = (TextView) view.findViewById(R.id.text);
            tvDistrictName.setText(districtEntity.districts.get(position).name);
            return view;
        }

    }
}
