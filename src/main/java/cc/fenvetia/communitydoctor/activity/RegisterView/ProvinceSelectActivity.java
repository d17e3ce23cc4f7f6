/*
 * First step of region picking: it fetches all provinces at start and returns the chosen region's
 * name and id to the caller. onResult stores the parsed DistrictEntity that the adapter and the
 * click handler read, and the retry button repeats the same fetch. A province with children opens
 * CitySelectActivity for a result under request code 0, which can in turn open CountyActivity.
 * Each level finishes with RESULT_OK and name and district_id extras, and onActivityResult here
 * passes them on, so the whole chain closes back to the original caller.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DistrictEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

public class ProvinceSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, DoctorApi.ResultCallback {

    private ListView districtList;
    private LinearLayout noNetLayout;

    /**
     * Latest parsed response; the adapter and click handler index its districts list, so only a
     * successful onResult makes rows available.
     */
    private DistrictEntity districtEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        setupTitleBar();

        districtList = (ListView) findView(R.id.lv_district);
        noNetLayout = (LinearLayout) findView(R.id.nonet);

        Button reconnectBtn = (Button) findView(R.id.btn_renet);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProvinces();
            }
        });

        districtList.setOnItemClickListener(this);

        // The province list is requested as soon as the screen is created, with no extra needed.
        loadProvinces();
    }

    private void loadProvinces() {
        // Asks for all provinces with "1" and "50" as string arguments; the response arrives in
        // onResult through this activity as callback.
        DoctorApi.getInstance().getAllProvinces(ProvinceSelectActivity.this, "1", "50", this);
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
            // and other codes show the server's debug text; every non-zero code, and a failed
            // request, shows the retry layout.
            if (districtEntity.error == 0) {
                noNetLayout.setVisibility(View.GONE);
                ProvinceDistrictAdapter districtAdapter = new ProvinceDistrictAdapter(ProvinceSelectActivity.this, R.layout.item_district);
                districtList.setAdapter(districtAdapter);
                districtAdapter.notifyDataSetChanged();
            }else if(districtEntity.error == 5){
                noNetLayout.setVisibility(View.VISIBLE);
                CommonUtils.showToastThrottled(ProvinceSelectActivity.this, "地区列表为空");
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ProvinceSelectActivity.this, districtEntity.debug + "", Toast.LENGTH_LONG).show();
            }
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a result from the CitySelectActivity request (code 0) with data is passed up,
            // so a cancelled city pick leaves the province list open.
            if (requestCode == 0 && data != null) {
                String name = data.getStringExtra("name");
                setResult(RESULT_OK, new Intent()
                        .putExtra("name", name)
                        .putExtra("district_id", data.getStringExtra("district_id")));
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A has_child value of exactly "1" opens the city step; any other value makes the province
        // itself the final choice.
        if ("1".equals(districtEntity.districts.get(position).has_child)) {
            startActivityForResult(new Intent(ProvinceSelectActivity.this, CitySelectActivity.class)
                    .putExtra("district", districtEntity.districts.get(position)), 0);
        } else {
            // A leaf province returns just its own name, for example "P", with its district_id.
            setResult(RESULT_OK, new Intent()
                    .putExtra("name", districtEntity.districts.get(position).name)
                    .putExtra("district_id", districtEntity.districts.get(position).district_id));
            finish();
        }
    }

    /**
     * Count and rows are read from the activity's districtEntity rather than ArrayAdapter's
     * storage, so the adapter needs that field set before it is attached.
     */
    public class ProvinceDistrictAdapter extends ArrayAdapter<DistrictEntity.District> {
        private Context context;

        public ProvinceDistrictAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
        }

        @Override
        public int getCount() {
            return districtEntity.districts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is never reused.
            View view = View.inflate(context, R.layout.item_district, null);
            final TextView tvDistrictName = (TextView) view.findViewById(R.id.text);
            tvDistrictName.setText(districtEntity.districts.get(position).name);
            return view;
        }

    }
}
