/*
 * Second step of the address picker: lists the children of the province passed in the "district"
 * extra. It either finishes with a city or opens the county step. Choosing an entry whose
 * has_child is "1" remembers the city id and starts CountyAddressActivity with request code 0.
 * Choosing any other entry returns the joined province and city name with city_id. The county's
 * result is passed up with cityId added.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.addressSelectDistrict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.DistrictEntity;

/**
 * 城市选择界面
 */
public class CityAddressActivity extends BaseAddressActivity implements AdapterView.OnItemClickListener{

    /**
     * Read from the intent in onCreate; when it is absent no request is made and the list stays
     * empty.
     */
    private DistrictEntity.District province;
    /**
     * Set just before the county step starts, so that onActivityResult can add it to the county's
     * result.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        province = (DistrictEntity.District) getIntent().getSerializableExtra("district");

        listView.setOnItemClickListener(this);

        if (province != null) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        DoctorApi.getInstance().getDistricts(this, province.district_id, "1", "50", this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("1".equals(districtEntity.districts.get(position).has_child)) {
            cityId = districtEntity.districts.get(position).district_id;
            startActivityForResult(new Intent(CityAddressActivity.this, CountyAddressActivity.class)
                    .putExtra("district", districtEntity.districts.get(position)).putExtra("province", province.name), 0);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("name", province.name + "  " + districtEntity.districts.get(position).name)
                    .putExtra("city_id", districtEntity.districts.get(position).district_id));
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the county step uses request code 0; a cancelled county step leaves this screen
            // open.
            if (requestCode == 0) {
                if (data != null) {
                    setResult(RESULT_OK, new Intent().putExtra("name", data.getStringExtra("name"))
                            .putExtra("district_id", data.getStringExtra("district_id"))
                            .putExtra("city_id", cityId));
                    finish();
                }
            }
        }
    }
}
