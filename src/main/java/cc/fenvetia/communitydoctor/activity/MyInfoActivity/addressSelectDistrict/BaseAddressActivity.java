/*
 * Shows a list of districts that a subclass requests, and handles the shared reply. Each
 * subclass's loadData sends the request with this activity as the callback. onResult parses the
 * reply into districtEntity, which the inner adapter reads directly and which subclass click
 * handlers index by list position. When the request fails or the server reports an error, the
 * current list stays as it is and the no-network layout with its retry button is shown.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.addressSelectDistrict;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class BaseAddressActivity extends BaseActivity implements DoctorApi.ResultCallback {
    protected ListView listView;
    protected DistrictEntity districtEntity;
    private LinearLayout noNetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        setupTitleBar();
        listView = (ListView) findView(R.id.lv_district);
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        Button renetBtn = (Button) findView(R.id.btn_renet);
        // The retry button runs the same request again, and onResult then hides or shows the
        // no-network layout.
        renetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Runs only when the base class has created a title bar; it sets the heading, hides the
     * right-hand icon and shows the back control.
     */
    private void setupTitleBar() {
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("地区列表");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
            titleBar.findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 网络请求数据
     */
    @Override
    public void onResult(String result, Boolean isSucceed) {
        // Error code 0 puts in a new adapter bound to the fresh districtEntity. Code 5 and every
        // other code show the no-network layout, with a throttled toast for 5 and the server's
        // debug text for the rest. A failed request only shows the layout.
        if (isSucceed) {
            districtEntity = DistrictEntity.toObject(result);
            if (districtEntity.error == 0) {
                noNetLayout.setVisibility(View.GONE);
                DistrictAdapter districtAdapter = new DistrictAdapter(this, R.layout.item_district);
                listView.setAdapter(districtAdapter);
                districtAdapter.notifyDataSetChanged();
            } else if (districtEntity.error == 5) {
                noNetLayout.setVisibility(View.VISIBLE);
                CommonUtils.showToastThrottled(this, "地区列表为空");
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
                Toast.makeText(this, districtEntity.debug + "", Toast.LENGTH_LONG).show();
            }
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by each subclass on start and again by the retry button; it must pass this activity
     * as the callback so the reply reaches onResult.
     */
    protected abstract void loadData();
    /**
     * 地区选择适配器
     */
    class DistrictAdapter extends ArrayAdapter<DistrictEntity.District> {
        private Context ctx;
        public DistrictAdapter(Context context, int resource) {
            super(context, resource);
            this.ctx = context;
        }

        @Override
        public int getCount() {
            return districtEntity.districts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(ctx, R.layout.item_district, null);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(districtEntity.districts.get(position).name);
            return convertView;
        }
    }
}
