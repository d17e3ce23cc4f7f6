/*
 * Screen for setting how one prescription cart item is taken: an administration text picked from a
 * tag flow layout, a dosage unit, a count and a quantity. onCreate builds the title bar and views,
 * then loadPrescription reads the cart item id and a serialized NutritionDAndA from the intent and
 * requests the options. loadListener fills the tag list and pre-fills the fields, either from the
 * passed NutritionDAndA or from the first dosage unit. The three selector rows open a small
 * PopupWindow list, and pickType records which field onItemClick writes the choice into. Save
 * checks the input and sends it with addDosageAndAdmin; adding texts goes through AddUsageActivity
 * and deleting through eraseAdminText, and each of these replaces administrationItems and redraws
 * the flow layout.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyTagFlowLayout;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.DosagUnitAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.AdministrationTextItem;
import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.DosagAndAdministrationsEntity;
import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.DosagUnit;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritionDAndA;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PrescriptionCartsEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles three kinds of events: clicks on the selector rows and the save title, item clicks in
 * the popup list, and add and delete events raised by the flow layout through AddUsageListener.
 */
public class UsageAndSumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyTagFlowLayout.AddUsageListener {
    private LinearLayout tagContainer;
    /**
     * Unit id sent on save; set first by loadListener and later by the unit picker.
     */
    private String dosageUnitId;
    private TextView tvStyle;
    private MyTagFlowLayout flowLayout;
    private EditText etCount;
    private EditText etSum;
    /**
     * Stays null until a load reply with error 0 arrives; the unit picker and onActivityResult
     * check it before use.
     */
    private DosagAndAdministrationsEntity dosageEntity;
    /**
     * Backs the flow layout, so the layout's selected position is an index into this list when
     * saving or deleting.
     */
    private ArrayList<AdministrationTextItem> administrationItems;
    private String prescriptionCartItemId;
    /**
     * Which field the open popup fills: 1 is the count, 2 the quantity, 3 the dosage unit.
     */
    private int pickType;
    private ListView popList;
    private PopupWindow popupWindow;
    private RelativeLayout rootView;
    // 次数列表数据
    private static final String[] COUNT_OPTIONS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Prior usage passed in by the caller; its admin and nutrition_dosage_unit_id fields decide
     * how loadListener pre-fills the screen.
     */
    private NutritionDAndA nutritionDAndA;

    DoctorApi.ResultCallback loadListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String rspData, Boolean success) {
            if (success) {
                DosagAndAdministrationsEntity reply = DosagAndAdministrationsEntity.toObject(rspData);
                if (reply.error == 0) {
                    dosageEntity = reply;
                    // Appends to the list built in onCreate, which loadPrescription fills once per
                    // screen.
                    administrationItems.addAll(dosageEntity.drug_d_and_a.administrations);
                    // When the passed usage has an admin text, the layout also receives it so it
                    // can mark that entry; otherwise only the list is shown.
                    if (!TextUtils.isEmpty(nutritionDAndA.admin)) {
                        flowLayout.setData(administrationItems, nutritionDAndA);
                    } else {
                        flowLayout.setData(administrationItems);
                    }
                    // 有基础用法时按照基础用法初始化，否则取第一个剂量单位
                    if (!TextUtils.isEmpty(nutritionDAndA.nutrition_dosage_unit_id)) {
                        dosageUnitId = nutritionDAndA.nutrition_dosage_unit_id;
                        tvStyle.setText(nutritionDAndA.unit);
                        etCount.setText(nutritionDAndA.times);
                        etSum.setText(nutritionDAndA.quantity);
                    } else {
                        // With no prior unit, the first unit from the reply is used and both
                        // fields start at "1"; get(0) needs the reply to hold at least one unit.
                        dosageUnitId = dosageEntity.drug_d_and_a.dosage_units.get(0).nutrition_dosage_unit_id;
                        tvStyle.setText(dosageEntity.drug_d_and_a.dosage_units.get(0).name);
                        etCount.setText(1+"");
                        etSum.setText(1+"");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_and_sum);
        // The list must exist before loadPrescription runs, because loadListener appends to it.
        administrationItems = new ArrayList<>();
        initTitleBar();
        // Views are bound before the request so loadListener can write into them.
        bindViews();
        loadPrescription();
    }

    private void loadPrescription() {
        prescriptionCartItemId = getIntent().getStringExtra("prescription_cart_item_id");
        nutritionDAndA = (NutritionDAndA) getIntent().getSerializableExtra("nutrition_d_and_a");
        DoctorMappApi.getInstance().createDosageAndAdmin(this, userHolder.user.private_token,
                prescriptionCartItemId, loadListener);
    }

    private void bindViews() {
        etCount = (EditText)findViewById(R.id.et_usage_count);
        rootView = (RelativeLayout)findViewById(R.id.rl_root);
        etSum = (EditText)findViewById(R.id.et_usage_sum);
        tvStyle = (TextView)findViewById(R.id.tv_usage_style);
        flowLayout = (MyTagFlowLayout)findView(R.id.flowlayout);
        flowLayout.setAddUseageBtnListener(this);
        LinearLayout linSelectCount = (LinearLayout)findView(R.id.lin_select_count);
        LinearLayout linSelectStyle = (LinearLayout)findView(R.id.lin_select_style);
        LinearLayout linSelectSum = (LinearLayout)findView(R.id.lin_select_sum);
        tagContainer = (LinearLayout)findView(R.id.ll_tag_main);
        linSelectCount.setOnClickListener(this);
        linSelectStyle.setOnClickListener(this);
        linSelectSum.setOnClickListener(this);
    }

    private void initTitleBar() {
        if(titleBar != null) {
            // 设置标题
            TextView title = (TextView)titleBar.findViewById(R.id.tv_midtitle);
            title.setText("用法与用量");

            // 设置右标题
            TextView save = (TextView)titleBar.findViewById(R.id.iv_rightitle);
            save.setText("保存");
            save.setOnClickListener(this);
            // Clears the title view's background so the right title shows only its text.
            save.setBackgroundDrawable(null);

            // 设置返回键
            RelativeLayout back = (RelativeLayout)titleBar.findViewById(R.id.rl_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button does not leave at once; a confirmation dialog warns that the
                    // input is unsaved, and finish runs only if the user confirms.
                    new EaseAlertDialog(UsageAndSumActivity.this, "提示", "您的信息未保存，确定退出编辑吗?", null, new EaseAlertDialog.AlertDialogUser() {

                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed) {
                                finish();
                            }
                        }
                    }, true).show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_select_count:
                // While either edit text holds the keyboard, the first tap only clears focus,
                // hands focus to the root layout and hides the keyboard; a second tap opens the
                // picker. The other two rows follow the same rule.
                if (inputMethodManager.isActive(etCount) || inputMethodManager.isActive(etSum)) {
                    etCount.clearFocus();
                    etSum.clearFocus();
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    hideKeyboard();
                } else {
                    showPicker(1);
                }
                break;
            case R.id.lin_select_sum:
                if (inputMethodManager.isActive(etCount) || inputMethodManager.isActive(etSum)) {
                    etCount.clearFocus();
                    etSum.clearFocus();
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    hideKeyboard();
                } else {
                    showPicker(2);
                }
                break;
            case R.id.lin_select_style:
                if (inputMethodManager.isActive(etCount) || inputMethodManager.isActive(etSum)) {
                    etCount.clearFocus();
                    etSum.clearFocus();
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    hideKeyboard();
                } else {
                    showPicker(3);
                }
                break;
            case R.id.iv_rightitle:
                final String count = etCount.getText().toString();
                String sum = etSum.getText().toString();
                // Checks run in order: an administration tag must be selected (-1 means none),
                // then count, then quantity. The first failure shows a toast and nothing is sent.
                if (flowLayout.getSelectedPositon() == -1) {
                    CommonUtils.showToastThrottled(UsageAndSumActivity.this, "请选择用法");
                } else if (TextUtils.isEmpty(count)) {
                    CommonUtils.showToastThrottled(UsageAndSumActivity.this, "请输入次数");
                } else if (TextUtils.isEmpty(sum)) {
                    CommonUtils.showToastThrottled(UsageAndSumActivity.this, "请输入剂量");
                } else {
                    // The selected tag position is turned into an administration_text_id through
                    // administrationItems.
                    DoctorMappApi.getInstance().addDosageAndAdmin(UsageAndSumActivity.this, userHolder.user.private_token, prescriptionCartItemId,
                            dosageUnitId, administrationItems.get(flowLayout.getSelectedPositon()).administration_text_id,
                            count, sum, new DoctorApi.ResultCallback() {
                                @Override
                                public void onResult(String rspData, Boolean success) {
                                    // A failed request shows nothing; a reply with a non-zero
                                    // error shows a save failed toast, and the screen stays open.
                                    if (success) {
                                        PrescriptionCartsEntity prescriptionCartsEntity = PrescriptionCartsEntity.toObject(rspData);
                                        if (prescriptionCartsEntity.error == 0) {
                                            finish();
                                        } else {
                                            CommonUtils.showToastThrottled(getApplicationContext(), "保存失败");
                                        }
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * Each call builds a new ListView and PopupWindow, so pickType and popList always belong to
     * the popup last opened.
     */
    private void showPicker(int type) {
        hideKeyboard();
        pickType = type;
        popList = new ListView(this);
        popList.setDivider(null);
        popList.setDividerHeight(0);
        popList.setFadingEdgeLength(0);
        // 取消ListView（或ScrollView）滚动时的阴影和蓝条
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            popList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        popList.setVerticalScrollBarEnabled(false);
        popList.setOnItemClickListener(this);
        // The popup is one third of the screen wide and one fifth high, so three popups fit side
        // by side under the selector row.
        popupWindow = new PopupWindow(popList, AppConstants.screenWidth / 3, AppConstants.screenHeight / 5);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable, even one with no bitmap, lets touches outside close the
        // popup together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        switch (type) {
            case 1:
                // Count and quantity both offer the same values, 1 to 10, as strings.
                ArrayAdapter<String> countAdapter = new ArrayAdapter<>(this, R.layout.item_select_usage, R.id.tv_item_select, Arrays.asList(COUNT_OPTIONS));
                popList.setAdapter(countAdapter);
                popupWindow.showAsDropDown(tagContainer, 0, 3);
                break;
            case 2:
                ArrayAdapter<String> sumAdapter = new ArrayAdapter<>(this, R.layout.item_select_usage, R.id.tv_item_select, Arrays.asList(COUNT_OPTIONS));
                popList.setAdapter(sumAdapter);
                // Offsets place each popup under its column: on a screen 1080 wide, count opens at
                // x 0, quantity at 360 and unit at 720, each 3 pixels below tagContainer.
                popupWindow.showAsDropDown(tagContainer, AppConstants.screenWidth / 3, 3);
                break;
            case 3:
                // The unit list comes from dosageEntity, which is only set once loadListener has
                // received a response with error 0. Before that the picker does not open.
                if (dosageEntity == null) break;
                DosagUnitAdapter styleAdapter = new DosagUnitAdapter(this, R.layout.item_select_usage, R.id.tv_item_select, dosageEntity.drug_d_and_a.dosage_units);
                popList.setAdapter(styleAdapter);
                popupWindow.showAsDropDown(tagContainer, AppConstants.screenWidth / 3 * 2, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the AddUsageActivity launch in onAddUsageClick. The list is
        // replaced once a load has succeeded, even when it is still empty.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            DosagAndAdministrationsEntity dosagAndAdministrationsEntity = (DosagAndAdministrationsEntity) data.getSerializableExtra("usage");
            if (dosageEntity != null) {
                administrationItems.clear();
                // The list is filled from the top-level administrations of the returned entity,
                // not from drug_d_and_a.
                administrationItems.addAll(dosagAndAdministrationsEntity.administrations);
                flowLayout.setData(administrationItems);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For pickers 1 and 2 the adapter yields Strings; for picker 3 it yields DosagUnit
        // objects, so the casts below follow pickType.
        Object item = popList.getAdapter().getItem(position);
        switch (pickType) {
            case 1:
                etCount.setText((String) item);
                break;
            case 2:
                etSum.setText((String)item);
                break;
            case 3:
                DosagUnit dosagUnit = (DosagUnit) item;
                tvStyle.setText(dosagUnit.name);
                dosageUnitId = dosagUnit.nutrition_dosage_unit_id;
                break;
        }
        // Any pick closes the popup.
        popupWindow.dismiss();
    }

    @Override
    public void onAddUsageClick() {
        Intent intent = new Intent(this, AddUsageActivity.class);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    /**
     * Reply to a delete request: it carries the remaining administration texts, which replace the
     * list.
     */
    DoctorApi.ResultCallback refreshListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String rspData, Boolean success) {
            if (success) {
                DosagAndAdministrationsEntity reply = DosagAndAdministrationsEntity.toObject(rspData);
                if(reply.error == 0){
                    if (administrationItems.size() > 0) {
                        administrationItems.clear();
                    }
                    administrationItems.addAll(reply.administrations);
                    // The old selected index may now point to another entry, so the selection is
                    // reset and the user must choose again before saving.
                    flowLayout.setSelectedPostion(-1);
                    flowLayout.setData(administrationItems);
                }
            }
        }
    };

    /**
     * 点按指定医嘱delete删除
     * @param position
     */
    @Override
    public void onDeleteClick(int position) {
        // Only the delete request is sent here; the list changes when refreshListener gets a reply
        // with error 0.
        DoctorMappApi.getInstance().eraseAdminText(this, userHolder.user.private_token,
                administrationItems.get(position).administration_text_id, refreshListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to both callbacks and the loaded entity when the screen
        // is destroyed.
        if (loadListener != null) {
            loadListener = null;
        }
        if (dosageEntity != null) {
            dosageEntity = null;
        }
        if (refreshListener != null) {
            refreshListener = null;
        }
    }
}
