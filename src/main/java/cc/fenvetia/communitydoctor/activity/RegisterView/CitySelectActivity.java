/*
 * Second step of region picking: it shows the children of a province passed in the "district"
 * extra and returns the chosen region's display name and id to its caller. The list is fetched
 * from DoctorApi on creation and again from the retry button. onResult stores the parsed
 * DistrictEntity that both the adapter and the click handler read. Entries with children open
 * CountyActivity for a result under request code 0, and onActivityResult passes that result on;
 * leaf entries finish at once.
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

public class CitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, DoctorApi.ResultCallback {

    private ListView districtList;

    /**
     * Holds the latest parsed response; the adapter and the click handler index its districts
     * list, so a successful onResult must set it before any row is shown.
     */
    private DistrictEntity districtEntity;
    /**
     * The parent province from the intent; its id drives the fetch and its name prefixes the
     * returned display name.
     */
    private DistrictEntity.District selectedDistrict;

    private View noNetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        setupTitleBar();

        districtList = (ListView) findView(R.id.lv_district);
        districtList.setOnItemClickListener(this);

        noNetView = findView(R.id.nonet);
        Button renet = (Button) findView(R.id.btn_renet);
        renet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDistricts();
            }
        });

        selectedDistrict = (DistrictEntity.District) getIntent().getSerializableExtra("district");
        // The fetch runs only when a province was passed, otherwise the list stays empty.
        if (selectedDistrict != null) {
            loadDistricts();
        }
    }

    private void loadDistricts() {
        // Requests the children of the selected province with "1" and "50" as string arguments;
        // the response comes back through onResult because this activity is the callback.
        DoctorApi.getInstance().getDistricts(CitySelectActivity.this, selectedDistrict.district_id, "1", "50", this);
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
            // Error 0 fills the list, 5 means no regions and shows a throttled empty-list toast,
            // and any other code shows the server's debug text; every branch except 0, and a
            // failed request, shows the retry view.
            if (districtEntity.error == 0) {

                noNetView.setVisibility(View.GONE);
                CitySelectDistrictAdapter districtAdapter = new CitySelectDistrictAdapter(CitySelectActivity.this, R.layout.item_district);
                districtList.setAdapter(districtAdapter);
                districtAdapter.notifyDataSetChanged();

            } else if(districtEntity.error == 5){
                noNetView.setVisibility(View.VISIBLE);
                CommonUtils.showToastThrottled(CitySelectActivity.this, "地区列表为空");
            }else {
                noNetView.setVisibility(View.VISIBLE);
                Toast.makeText(CitySelectActivity.this, districtEntity.debug + "", Toast.LENGTH_LONG).show();
            }

        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a has_child value of exactly "1" counts as having a further level; any other value,
        // null included, is treated as a leaf.
        if ("1".equals(districtEntity.districts.get(position).has_child)) {

            startActivityForResult(new Intent(CitySelectActivity.this, CountyActivity.class)
                    .putExtra("district", districtEntity.districts.get(position))
                    .putExtra("province", selectedDistrict.name), 0);

        } else {

            // For province "P" and clicked city "C" the returned name is "P  C", with two spaces,
            // together with C's district_id.
            setResult(RESULT_OK, new Intent()
                    .putExtra("name", selectedDistrict.name + "" + "  " + districtEntity.districts.get(position).name)
                    .putExtra("district_id", districtEntity.districts.get(position).district_id));
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a result from the CountyActivity request (code 0) with data is passed up,
            // carrying its name and district_id; a cancelled county pick leaves this screen open.
            if (requestCode == 0 && data != null) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("name", data.getStringExtra("name"))
                        .putExtra("district_id", data.getStringExtra("district_id")));
                finish();
            }
        }
    }

    /**
     * Bypasses ArrayAdapter's own storage: both the count and each row come straight from the
     * activity's districtEntity, so the adapter always reflects that field.
     */
    class CitySelectDistrictAdapter extends ArrayAdapter<DistrictEntity.District> {
        private Context context;

        public CitySelectDistrictAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
        }

        @Override
        public int getCount() {
            return districtEntity.districts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = View.inflate(context, R.layout.item_district, null);
            final TextView tvDistrictName = (TextView) view.findViewById(R.id.text);
            tvDistrictName.setText(districtEntity.districts.get(position).name);
            return view;
        }

    }
}
