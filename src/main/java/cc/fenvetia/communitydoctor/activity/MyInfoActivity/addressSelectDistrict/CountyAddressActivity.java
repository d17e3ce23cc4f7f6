/*
 * Last step of the address picker: lists the children of the city from the "district" extra and
 * returns the full name with district_id. The province name arrives as a plain string, and the
 * returned name joins the province, city and county names with spaces.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.addressSelectDistrict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DistrictEntity;

/**
 * 区县选择界面
 */
public class CountyAddressActivity extends BaseAddressActivity implements AdapterView.OnItemClickListener{

    private DistrictEntity.District city;
    private String provinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        city = (DistrictEntity.District) getIntent().getSerializableExtra("district");
        provinceName = getIntent().getStringExtra("province");

        listView.setOnItemClickListener(this);

        if (city != null) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        DoctorApi.getInstance().getDistricts(this, city.district_id, "1", "50", this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries whose has_child is "1" are ignored, so only leaf entries end the selection.
        if (!"1".equals(districtEntity.districts.get(position).has_child)) {
            setResult(RESULT_OK, new Intent().putExtra("name", provinceName + " " + city.name + "  " + districtEntity.districts.get(position).name)
                    .putExtra("district_id", districtEntity.districts.get(position).district_id));
            finish();
        }
    }

}
