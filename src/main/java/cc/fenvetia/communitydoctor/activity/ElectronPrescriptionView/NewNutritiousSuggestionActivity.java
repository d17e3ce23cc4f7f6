/*
 * Edits and sends a nutrition suggestion for the Prescription passed in the "prescription" extra:
 * the doctor's signature, patient details, a diagnosis chosen on another screen, free-text advice
 * and a cart of recommended products. cartItems is one list shared by the adapter, by loadCart
 * (run on every onResume) and by cartCallback, and each of them clears and refills it in place.
 * totalPrice is updated from the same cart replies. The adapter's add, reduce and remove buttons
 * call the server and route the reply to cartCallback. The send button checks the diagnosis,
 * advice and cart, then dosage and the 10000 price limit, before calling sendPrescriptionNow;
 * leaving with back saves a draft first if anything was entered.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.PrescriptionCartAdapter;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PrescriptionCartsEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Diagnosis;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Prescription;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionCartItem;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;
import cc.fenvetia.communitydoctor.filter.PasswordInputFilter;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送营养建议
 */
public class NewNutritiousSuggestionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, PrescriptionCartAdapter.CartListener {

    /**
     * Read once from the intent; its prescription_id is used by every server call on this screen.
     */
    private Prescription prescription;
    /**
     * Created once in onCreate and never reassigned while the screen lives. The adapter holds this
     * same list, so updates use clear and addAll rather than assigning a new list.
     */
    private List<PrescriptionCartItem> cartItems;
    private TextView nameView, sexView, ageView, diagnosisView;
    private SimpleDraweeView signatureView;
    private EditText adviceEdit;
    private MyListView goodsList;
    private PrescriptionCartAdapter cartAdapter;
    /**
     * Products total parsed from the last cart reply that carried one; it stays 0 until then. The
     * send check ignores it when the cart is empty.
     */
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nutritious_suggestion);

        prescription=(Prescription)getIntent().getSerializableExtra("prescription");

        // Created before fillPrescription and the first loadCart so that both can add to it.
        cartItems = new ArrayList<>();

        initTitleBar();
        initViews();

        fillPrescription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartCallback!=null)
            cartCallback=null;
        if (cartAdapter!=null)
            cartAdapter=null;
        // An empty cart list is kept; a non-empty one is cleared and nulled, and that null is what
        // makes later replies in loadCart and cartCallback drop.
        if (cartItems.size()>0){
            cartItems.clear();
            cartItems=null;
        }
    }

    private void fillPrescription(){
        if (prescription!=null){
            if (prescription.diagnosis!=null){
                if (!TextUtils.isEmpty(prescription.diagnosis.name))
                    diagnosisView.setText(prescription.diagnosis.name);
                if (!TextUtils.isEmpty(prescription.diagnosis.advise))
                    adviceEdit.setText(prescription.diagnosis.advise);
            }
            // cartAdapter is created only here. When the incoming cart list is null it stays null,
            // and later replies skip notifyDataSetChanged.
            if (prescription.prescription_cart.list!=null){
                cartItems.addAll(prescription.prescription_cart.list);
                cartAdapter=new PrescriptionCartAdapter(this,cartItems,false);
                cartAdapter.setHideUsageWhenEmpty(true);
                cartAdapter.setListener(this);
                goodsList.setAdapter(cartAdapter);
                goodsList.setOnItemClickListener(this);
            }

            if (!TextUtils.isEmpty(prescription.doctor.signature))
                signatureView.setImageURI(prescription.doctor.signature);

            nameView.setText(prescription.patient.name);
            ageView.setText(prescription.patient.age);
            // Any sex value other than "male" is shown as female.
            sexView.setText(prescription.patient.sex.equals("male")?"男":"女");

        }
    }

    private void initViews() {
        RelativeLayout recommendGoodsLayout = (RelativeLayout) findViewById(R.id.rl_add_recommend_goods);
        RelativeLayout diagnoseLayout = (RelativeLayout) findView(R.id.rl_nutritous_diagnose);
        diagnoseLayout.setOnClickListener(this);
        recommendGoodsLayout.setOnClickListener(this);
        nameView = (TextView) findView(R.id.tv_realname);
        sexView = (TextView) findView(R.id.tv_nutritious_sex);
        ageView = (TextView) findView(R.id.tv_nutritious_birthday);
        signatureView = (SimpleDraweeView) findView(R.id.iv_doctor_name);
        diagnosisView = (TextView) findView(R.id.tv_nutritious_diagnose);

        adviceEdit = (EditText) findView(R.id.et_doctor_suggestion);
        adviceEdit.setOnTouchListener(this);
        // Advice is capped at 200 characters and also passes through PasswordInputFilter.
        adviceEdit.setFilters(new InputFilter[]{new PasswordInputFilter(this), new InputFilter.LengthFilter(200)});

        goodsList = (MyListView) findView(R.id.lv_recommend);
    }

    private void initTitleBar() {
        if (titleBar != null) {
            TextView titleText = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            titleText.setText("营养建议");

            TextView nextBtn = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            nextBtn.setBackgroundDrawable(null);
            nextBtn.setText("发送");
            nextBtn.setOnClickListener(this);

            RelativeLayout backLayout=(RelativeLayout)titleBar.findViewById(R.id.rl_back);
            // This Diagnosis is made once and reused on every back tap in the title bar, while the
            // hardware back key builds a fresh one each time.
            final Diagnosis diagnosis=new Diagnosis();
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDiagnosis(diagnosis);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key never reaches the default handling; saveDiagnosis decides when to finish,
        // after the draft-save reply if a draft is sent.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            Diagnosis diagnosis=new Diagnosis();
            saveDiagnosis(diagnosis);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return  handled;
    }

    //退出时保存营养诊断
    private void saveDiagnosis(Diagnosis diagnosis){
        // A draft is saved when the diagnosis text, the trimmed advice or the cart is non-empty.
        // For example, advice of only spaces with no diagnosis and an empty cart finishes without
        // saving.
        if (diagnosisView.getText().toString().trim().length()>0
                ||adviceEdit.getText().toString().trim().length()>0||cartItems.size()>0){
            if (!TextUtils.isEmpty(diagnosisView.getText().toString()))
                diagnosis.name = diagnosisView.getText().toString();
            // Empty advice is sent as a single space, while an empty name is left unset on the
            // Diagnosis.
            if (!TextUtils.isEmpty(adviceEdit.getText().toString()))
                diagnosis.advise = adviceEdit.getText().toString();
            else
                diagnosis.advise=" ";
            DoctorMappApi.getInstance().addPrescription(this, userHolder.user.private_token, diagnosis,
                    prescription.prescription_id, new DoctorApi.ResultCallback() {
                        @Override
                        public void onResult(String responseString, Boolean success) {
                            // The screen finishes on any reply, whether or not the save succeeded.
                            finish();
                        }
                    });

        }else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nutritous_diagnose:
                Intent diagnoseIntent = new Intent(this, AddNutritiousDiagnoseActivity.class);
                // The current diagnosis text is passed so the next screen can start from it; the
                // chosen text comes back through onActivityResult with request code 0.
                diagnoseIntent.putExtra("nutritiousDiagnose", diagnosisView.getText().toString());
                startActivityForResult(diagnoseIntent, 0);
                break;
            case R.id.rl_add_recommend_goods:
                // Started without a result; onResume reloads the cart when the user comes back.
                Intent intent = new Intent(this, NutritiousShoppingListActivity.class);
                intent.putExtra("prescription_id",prescription.prescription_id);
                intent.putExtra("prescription_cart_id",prescription.prescription_cart.prescription_cart_id);
                startActivity(intent);
                break;
            case R.id.iv_rightitle:
                // Checks run in order. No diagnosis blocks sending. Empty advice with products, or
                // advice with no products, asks for confirmation. Both empty blocks sending.
                // Otherwise the suggestion is sent directly. For example, diagnosis set, advice
                // empty and two cart items reach the first confirmation.
                if (TextUtils.isEmpty(diagnosisView.getText()))
                    new EaseAlertDialog(this, "提示", "您还未给出营养诊断哦", null, null, false).show();
                else if (TextUtils.isEmpty(adviceEdit.getText().toString())&&cartItems.size()!=0){
                    new EaseAlertDialog(this, "提示", "您还未给予医生建议，确定要发送吗？", null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed)
                                sendPrescription();
                        }
                    }, true).show();
                }
                else if (cartItems.size()==0&&!TextUtils.isEmpty(adviceEdit.getText().toString())){
                    new EaseAlertDialog(this, "提示", "您还未推荐营养商品，确定要发送吗？", null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed)
                                sendPrescription();

                        }
                    }, true).show();
                }
                else if (TextUtils.isEmpty(adviceEdit.getText().toString())&&cartItems.size()==0)
                    new EaseAlertDialog(this, "提示", "您还未完善营养建议哦", null, null, false).show();
                else
                    sendPrescription();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up cart changes made on the shopping, goods-detail and
        // list screens started from here.
        loadCart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    // Only RESULT_OK with data replaces the diagnosis; a cancelled pick keeps the
                    // old text.
                    diagnosisView.setText(data.getStringExtra("diagnoseStr"));
                }
                break;
        }
    }

    private void loadCart(){
        DoctorMappApi.getInstance().getPrescriptionCarts(this, userHolder.user.private_token, prescription.prescription_id, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String responseString, Boolean success) {
                // cartItems is null once the screen is destroyed; a reply arriving later is dropped.
                if (success&&cartItems!=null){
                    PrescriptionCartsEntity entity=PrescriptionCartsEntity.toObject(responseString);
                    if (entity.error==0){
                        if (entity!=null){
                            // When payment is missing or its products string is empty, totalPrice
                            // keeps its previous value.
                            if (entity.prescription_cart.payment!=null){
                                if (!TextUtils.isEmpty(entity.prescription_cart.payment.products))
                                    totalPrice=Double.parseDouble(entity.prescription_cart.payment.products);
                            }
                        }
                        // Refilled in place so the adapter, which holds this same list, shows the
                        // new items.
                        if (cartItems.size()>0)
                            cartItems.clear();
                        cartItems.addAll(entity.prescription_cart.list);
                        if (cartAdapter!=null)
                            cartAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void sendPrescription(){
        if (checkDosage()) {
            // Only a non-empty cart is checked against the limit. Confirming the dialog opens the
            // list screen to trim the cart, and nothing is sent.
            if (cartItems.size()>0&&totalPrice>10000)   //商品不为空，并且大于10000编辑
                new EaseAlertDialog(this, "提示", "单笔订单金额不能超过10000元，请再挑选一下吧!", null, new EaseAlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (confirmed){
                            Intent intent=new Intent(NewNutritiousSuggestionActivity.this,NtritionsListActivity.class);
                            intent.putExtra("prescription_id",prescription.prescription_id);
                            startActivity(intent);
                        }
                    }
                }, false).show();
            else {
                // Unlike the draft save, an empty diagnosis name is also sent here as a single
                // space.
                Diagnosis diagnosis=new Diagnosis();
                if (!TextUtils.isEmpty(diagnosisView.getText().toString()))
                    diagnosis.name = diagnosisView.getText().toString();
                else
                    diagnosis.name=" ";
                if (!TextUtils.isEmpty(adviceEdit.getText().toString()))
                    diagnosis.advise = adviceEdit.getText().toString();
                else
                    diagnosis.advise=" ";

                DoctorMappApi.getInstance().sendPrescriptionNow(this,userHolder.user.private_token,diagnosis,
                        prescription.prescription_id, prescription.patient.app_id, new DoctorApi.ResultCallback() {
                            @Override
                            public void onResult(String responseString, Boolean success) {
                                if (success){
                                    PrescriptionEntity entity=PrescriptionEntity.toObject(responseString);
                                    if (entity.error==0) {

                                        //营养建议发送成功后向患者发送消息
                                        EMMessage message = EMMessage.createTxtSendMessage("我发送了一份营养建议给您，去参考一下吧",prescription.patient.app_id);
                                        // The attributes carry the ids returned by the server in
                                        // this reply, which lets the patient side open the new
                                        // record.
                                        message.setAttribute("is_electronic_prescribing", true);
                                        message.setAttribute("prescription_id", entity.prescription.prescription_id);
                                        message.setAttribute("prescription_history_id", entity.prescription.prescription_history_id);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }else if (entity.error==100){
                                        // Error 100 sends the user to HomeActivity with the
                                        // "conflict" flag; other non-zero errors show the server's
                                        // debug text.
                                        Intent intent = new Intent(NewNutritiousSuggestionActivity.this, HomeActivity.class);
                                        intent.putExtra("conflict", true);
                                        startActivity(intent);
                                    }else {
                                        CommonUtils.showToastThrottled(getApplicationContext(),entity.debug);
                                    }
                                }
                                // finish runs after every reply, including failures and non-zero
                                // errors.
                                finish();

                            }
                        });
            }
        }
    }

    @Override
    public void onUsageClick(int position) {

    }

    @Override
    public void onAddClick(int position) {
        changeQuantity(position,1);
    }

    @Override
    public void onCancelClick(int position) {
        // Removes the item by its cart item id; the updated cart arrives in cartCallback.
        DoctorMappApi.getInstance().erasePrescriptionCartItem(this, userHolder.user.private_token,
                prescription.prescription_id,cartItems.get(position).prescription_cart_item_id,cartCallback);
    }

    @Override
    public void onReduceClick(int position) {
        changeQuantity(position, 2);
    }

    /**
     * 调整购物车商品数量
     * @param position      位置
     * @param mode          1增加 2减少
     */
    private void changeQuantity(int position,int mode){
        ProductPackIn packIn=new ProductPackIn();
        // The pack id is sent as product_spec_id in the request body.
        packIn.product_spec_id=cartItems.get(position).pack.product_pack_id;
        // The new quantity is absolute, not a delta: quantity 3 becomes 4 on add and 2 on reduce.
        // At quantity 1, reduce shows a toast and sends nothing, so this path never goes below 1.
        if (mode==1)
            packIn.quantity=cartItems.get(position).quantity+1;
        if (mode==2){
            if (cartItems.get(position).quantity>1)
                packIn.quantity=cartItems.get(position).quantity-1;
            else {
                ToastHelper.showToast(getApplicationContext(),"不能再少了哦！");
                return;
            }
        }
        DoctorMappApi.getInstance().adjustPrescriptionCartItem(this, userHolder.user.private_token, prescription.prescription_id,
                cartItems.get(position).prescription_cart_item_id,packIn,cartCallback);

    }

    ResultCallback cartCallback=new ResultCallback() {
        @Override
        public void onResult(String responseString, Boolean success) {
            if (success&&cartItems!=null){
                PrescriptionCartsEntity entity=PrescriptionCartsEntity.toObject(responseString);
                if (entity.error==0){
                    cartItems.clear();
                    // Items and totalPrice are set only when the reply has items; an empty reply
                    // leaves the list cleared and totalPrice unchanged.
                    if (entity.prescription_cart.list.size()>0){
                        cartItems.addAll(entity.prescription_cart.list);
                        totalPrice=Double.parseDouble(entity.prescription_cart.payment.products);
                    }
                    if (cartAdapter!=null)
                        cartAdapter.notifyDataSetChanged();

                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cartItems, which is the same list the adapter shows.
        Intent intent = new Intent(this, NutritiousGoodsDetailsActivity.class);
        intent.putExtra("prescription_cart_id", prescription.prescription_cart.prescription_cart_id);
        intent.putExtra("product_id", cartItems.get(position).product.product_id);
        intent.putExtra("prescription_id",prescription.prescription_id);
        startActivity(intent);
    }

    //解决EditText和ListView的滑动冲突问题
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the advice box can scroll, its grandparent is told not to intercept touches, so
        // the text scrolls instead of the page; ACTION_UP lets the parent intercept again.
        // Returning false still lets the EditText handle the event.
        if (v.getId() == R.id.et_doctor_suggestion && isEditTextScrollable(adviceEdit)) {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private boolean isEditTextScrollable(EditText mEditView) {
        int scrollY = mEditView.getScrollY();
        // 滚动范围就是内容的高度 - 显示出来后的高度
        int scrollRange = mEditView.getLayout().getHeight() - (mEditView.getHeight()
                - mEditView.getCompoundPaddingTop() - mEditView.getCompoundPaddingBottom());

        // A range of 0 means all the text fits in the box, so this returns false.
        if (scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)) {
            return true;
        }
        return false;
    }

    //再次检查是否填写了用量用法
    private boolean checkDosage(){
        // Stops at the first item with no dosage text, names its product and pack in the dialog,
        // and returns false; confirming opens the list screen to fill it in.
        if (cartItems!=null){
            for (PrescriptionCartItem item : cartItems){
                if (TextUtils.isEmpty(item.dosage_and_administration)){
                    new EaseAlertDialog(this,"提示",item.product.brief.name+"，"+item.pack.sale.pack
                            +" 未添加用法用量，没有填写无法发送哦",null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed){
                                Intent intent=new Intent(NewNutritiousSuggestionActivity.this,NtritionsListActivity.class);
                                intent.putExtra("prescription_id",prescription.prescription_id);
                                startActivity(intent);
                            }
                        }
                    },false).show();
                    return false;
                }
            }
        }
        return true;
    }

}
