/*
 * Shows the signed-in user's delivery addresses and lets them add, edit or delete one. Loading
 * goes through loadAddresses, whose reply lands in onResult and then showAddresses, which chooses
 * between the list, the add button and the no-network panel. Adding and editing both open
 * EditAddressActivity with request code 0, and an OK result from it triggers a fresh load.
 * Deleting goes through the adapter's clear callback and a separate listener, and both work on the
 * deliveryEntity kept from the last successful load.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.app.Activity;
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
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter.AddressAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.DeliveryEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AddressAdapter.OnClearListener, DoctorApi.ResultCallback {
    private ListView listView;
    private Button addButton;
    private LinearLayout noNetLayout;
    /**
     * Last parsed reply. onClear and onItemClick index into its deliveries list, which is the same
     * list handed to the adapter, so list positions line up with it.
     */
    private DeliveryEntity deliveryEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initTitle();
        initViews();
        loadAddresses();
    }

    private void loadAddresses() {
        // The reply comes back to this activity's onResult. The no-network retry button calls
        // this method again.
        DoctorMappApi.getInstance().getAddresses(this, userHolder.user.private_token, this);
    }

    private void initViews() {
        addButton = (Button) findView(R.id.btn_add_address);
        listView = (ListView) findView(R.id.lv_address_info);
        listView.setOnItemClickListener(this);
        addButton.setOnClickListener(this);
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        ((Button) findView(R.id.btn_renet)).setOnClickListener(this);
    }

    private void initTitle() {
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("收货地址");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_address:
                startActivityForResult(new Intent(this, EditAddressActivity.class), 0);
                break;
            case R.id.btn_renet:
                loadAddresses();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String content, Boolean success) {
        // Any failed request, whether the first load or a retry, reveals the no-network panel and
        // leaves the list as it was.
        if (success) {
            showAddresses(content);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showAddresses(String addressesJson) {
        deliveryEntity = DeliveryEntity.toObject(addressesJson);
        // Error 0 is success, 100 opens HomeActivity with the conflict flag, and any other code
        // leaves the screen unchanged.
        if (deliveryEntity.error == 0) {
            if (deliveryEntity.deliveries != null && deliveryEntity.deliveries.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                // The add button appears only when there are no addresses. With one or more
                // entries, the user changes an address by tapping its row.
                addButton.setVisibility(View.GONE);
                AddressAdapter adapter = new AddressAdapter(this, deliveryEntity.deliveries);
                adapter.setListener(this);
                listView.setAdapter(adapter);
            } else {
                addButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
            }
        } else if (deliveryEntity.error==100) {
            Intent intent=new Intent(this,HomeActivity.class);
            intent.putExtra("conflict",true);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 0, whether an add or an edit, reloads. Backing out of the
        // editor returns a cancel code and keeps the current list.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            loadAddresses();
        }
    }

    @Override
    public void onClear(int position) {
        // The delete result goes to deleteListener, not to this activity's onResult.
        DoctorMappApi.getInstance().deleteAddress(this, userHolder.user.private_token, deliveryEntity.deliveries.get(position).delivery_id, deleteListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        // The delivery is sent as a Serializable extra under "address", which EditAddressActivity
        // reads to enter edit mode.
        intent.putExtra("address", deliveryEntity.deliveries.get(position));
        startActivityForResult(intent, 0);
    }
    DoctorApi.ResultCallback deleteListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(final String json, Boolean success) {
            if (success) {
                try {
                    JSONObject object = new JSONObject(json);
                    int error = object.getInt("error");
                    // On success the whole held list is emptied and the empty-state view is shown,
                    // with no reload from the server.
                    if (error == 0) {
                        deliveryEntity.deliveries.clear();
                        addButton.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deleteListener != null) {
            deleteListener = null;
        }
    }
}
