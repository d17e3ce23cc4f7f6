/*
 * First step of the address picker: loads the province list on start. A province without children
 * is returned at once; one with children opens CityAddressActivity with request code 0. The city
 * step returns name, city_id and possibly district_id, and this screen passes them on with the
 * remembered provinceId added, so one result leaves the whole chain.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.addressSelectDistrict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.fenvetia.communitydoctor.api.DoctorApi;

/**
 * 省份选择界面
 */
public class ProvinceAddressActivity extends BaseAddressActivity implements AdapterView.OnItemClickListener{

    /**
     * Set when a province with children is opened; it is sent back as province_id once the city
     * step returns.
     */
    private String provinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    protected void loadData() {
        // Unlike the later steps, this request takes no parent id.
        DoctorApi.getInstance().getAllProvinces(this, "1", "50", this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (data != null) {
                    String name = data.getStringExtra("name");
                    Intent result = new Intent();
                    result.putExtra("name", name)
                            .putExtra("province_id", provinceId)
                            .putExtra("city_id", data.getStringExtra("city_id"))
                            .putExtra("district_id", data.getStringExtra("district_id"));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("1".equals(districtEntity.districts.get(position).has_child)) {
            provinceId = districtEntity.districts.get(position).district_id;
            startActivityForResult(new Intent(ProvinceAddressActivity.this, CityAddressActivity.class)
                    .putExtra("district", districtEntity.districts.get(position)), 0);
        } else {
            // A province without children returns only name and province_id; no city_id or
            // district_id extras are set.
            setResult(RESULT_OK, new Intent().putExtra("name", districtEntity.districts.get(position).name)
                    .putExtra("province_id", districtEntity.districts.get(position).district_id));
            finish();
        }
    }
}
