/*
 * Provides the form for creating or changing one delivery address, reached from the address list
 * or from an order confirmation flow. loadAddress picks the mode: an "address" extra means edit,
 * the fromConfirmOrder flag fetches the user's addresses and edits the first one, and otherwise
 * the form adds a new entry. The district picker returns names and ids through onActivityResult.
 * The button validates the fields and calls update or create depending on whether delivery is set,
 * and onResult finishes with RESULT_OK and the raw reply.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.addressSelectDistrict.ProvinceAddressActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.DeliveryEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener, DoctorApi.ResultCallback {

    private TextView districtView;
    /**
     * Region ids are held as strings and set either from an existing delivery in fillForm or from
     * the picker. In add mode they stay null until a district is picked.
     */
    private String districtId, provinceId, cityId;
    private EditText buyerEdit, phoneEdit, streetEdit;
    private Button addButton;
    /**
     * Non-null means edit mode. It decides between the update and create calls and the wording of
     * the result toasts.
     */
    private DeliveryEntity.Delivery delivery;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        initTitle();
        initViews();
        loadAddress();
    }

    private void loadAddress() {
        delivery = (DeliveryEntity.Delivery) getIntent().getSerializableExtra("address");
        boolean fromConfirmOrder = getIntent().getBooleanExtra("fromConfirmOrder", false);
        // In this mode the title is set later by the fetch callback. If the fetch fails or returns
        // a nonzero error, the title is never set.
        if (fromConfirmOrder) {
            loadEditableAddress();
        }
        if (delivery != null &&!fromConfirmOrder) {
            titleView.setText("修改地址");
            fillForm(delivery);
        }
        if (delivery == null &&!fromConfirmOrder) {
            titleView.setText("添加地址");
        }
    }

    /**
     * Expects name, phone and street to be non-null, because their lengths are read to put the
     * cursor at the end of each field. The region label joins province, city and district with no
     * separator and skips empty parts, so "A", "", "C" gives "AC".
     */
    private void fillForm(DeliveryEntity.Delivery delivery) {
        buyerEdit.setText(delivery.name);
        buyerEdit.setSelection(delivery.name.length());
        phoneEdit.setText(delivery.phone);
        phoneEdit.setSelection(delivery.phone.length());
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(delivery.province)) {
            buffer.append(delivery.province);
        }
        if (!TextUtils.isEmpty(delivery.city)) {
            buffer.append(delivery.city);
        }
        if (!TextUtils.isEmpty(delivery.district)) {
            buffer.append(delivery.district);
        }
        districtView.setText(buffer.toString());
        streetEdit.setText(delivery.street);
        streetEdit.setSelection(delivery.street.length());
        // The ids are kept as strings so they reach the API in the same form as the picker's
        // extras.
        provinceId = String.valueOf(delivery.province_id);
        cityId = String.valueOf(delivery.city_id);
        districtId = String.valueOf(delivery.district_id);
    }

    private void loadEditableAddress() {
        DoctorMappApi.getInstance().getAddresses(this, userHolder.user.private_token, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String content, Boolean success) {
                if (success) {
                    DeliveryEntity entity = DeliveryEntity.toObject(content);
                    if (entity.error==0) {
                        if (entity.deliveries != null && entity.deliveries.size()>0) {
                            // Only the first returned address is loaded. Setting delivery switches
                            // the button to the update path.
                            fillForm(entity.deliveries.get(0));
                            delivery = entity.deliveries.get(0);
                            titleView.setText("修改地址");
                        } else {
                            titleView.setText("添加地址");
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        buyerEdit = (EditText) findView(R.id.et_buyer);
        phoneEdit = (EditText) findView(R.id.et_phone);
        RelativeLayout districtLayout = (RelativeLayout) findView(R.id.rl_chose_district);
        addButton = (Button) findView(R.id.btn_add);
        addButton.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        districtView = (TextView) findView(R.id.tv_chose_district);
        streetEdit = (EditText) findView(R.id.et_description_address);
        // Returns true only for a key event carrying the Enter key, which marks it handled. IME
        // actions that arrive without a key event return false and get the default handling.
        streetEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    private void initTitle() {
        if (titleBar != null) {
            titleView = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the picker (request 0) to return a display name plus province_id, city_id and
        // district_id extras. A cancel or null data leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            String name = data.getStringExtra("name");
            provinceId = data.getStringExtra("province_id");
            cityId = data.getStringExtra("city_id");
            districtId = data.getStringExtra("district_id");
            districtView.setText(name);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chose_district:
                startActivityForResult(new Intent(this, ProvinceAddressActivity.class), 0);
                break;
            case R.id.btn_add:
                if (delivery != null) {
                    submitUpdate();
                } else {
                    submitNew();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order name, phone, region, street, and the first empty field shows a
     * throttled toast and stops. The region check reads the label text, not the ids.
     */
    private void submitUpdate() {
        String name = buyerEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String street = streetEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToastThrottled(this, "收货人不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToastThrottled(this, "联系电话不能为空");
            return;
        }
        if (TextUtils.isEmpty(districtView.getText().toString().trim())) {
            CommonUtils.showToastThrottled(this, "地区不能为空");
            return;
        }

        if (TextUtils.isEmpty(street)) {
            CommonUtils.showToastThrottled(this, "详细地址不能为空");
            return;
        }

        DoctorMappApi.getInstance().updateAddress(this, userHolder.user.private_token, delivery.delivery_id, name, phone, provinceId, cityId, districtId, street, this);
    }

    /**
     * Runs the same checks as submitUpdate. The create call differs only in taking no delivery id.
     */
    private void submitNew() {
        String name = buyerEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String street = streetEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToastThrottled(this, "收货人不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToastThrottled(this, "联系电话不能为空");
            return;
        }
        if (TextUtils.isEmpty(districtView.getText().toString().trim())) {
            CommonUtils.showToastThrottled(this, "地区不能为空");
            return;
        }

        if (TextUtils.isEmpty(street)) {
            CommonUtils.showToastThrottled(this, "详细地址不能为空");
            return;
        }

        DoctorMappApi.getInstance().createAddress(this, userHolder.user.private_token, name, phone, provinceId, cityId, districtId, street, this);
    }

    @Override
    public void onResult(final String json, Boolean success) {
        try {
            // A failed request shows nothing; only a server reply is parsed.
            if (success) {
                JSONObject object = new JSONObject(json);
                int error = object.getInt("error");
                if (error==0) {
                    if (delivery != null) {
                        CommonUtils.showToastThrottled(EditAddressActivity.this, "修改成功");
                    } else {
                        CommonUtils.showToastThrottled(EditAddressActivity.this, "添加成功");
                    }
                    Intent intent = new Intent();
                    // The raw reply goes back under "address_json". AddressActivity reloads on
                    // RESULT_OK from request 0.
                    intent.putExtra("address_json", json);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (error==100) {
                    Intent intent = new Intent(EditAddressActivity.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else {
                    if (delivery != null) {
                        CommonUtils.showToastThrottled(EditAddressActivity.this, "修改失败");
                    } else {
                        CommonUtils.showToastThrottled(EditAddressActivity.this, "添加失败");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
