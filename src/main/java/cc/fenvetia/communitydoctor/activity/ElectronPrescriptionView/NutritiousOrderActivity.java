/*
 * Confirmation screen for a prescription cart. It loads the checkout for the prescription id
 * passed in the intent, shows the shipping address, price breakdown, items and a health-credit
 * deduction toggle, and pays through Alipay via Pingpp. Data flows through chained callbacks:
 * loadOrder fills orderInfo through orderLoadCallback; the toggle calls refreshCheckout and
 * deductCallback updates the total; submit calls createPrescriptionOrder and payCallback stores
 * chargeOrder and launches Pingpp.createPayment; the payment result returns in onActivityResult,
 * goes to handlePayResult, then confirmOrder and payResultCallback. The toggle and submit both
 * read orderInfo.order.order_id, and a "success" payment reads chargeOrder, so each step depends
 * on the reply before it.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.EditAddressActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.FailingOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.PaymentOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.RequesTimedOut;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.OrderItemAdapter;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.DeliveryEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.pingplusplus.android.Pingpp;

/**
 * Serves as the click listener for both address layouts and the submit button; every other click
 * handler is an anonymous class.
 */
public class NutritiousOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "prescription_id" extra in onCreate; it keeps the int default of 0 when the
     * extra is absent.
     */
    private int prescriptionId;

    private ToggleButton deductToggle;
    private TextView nameView;
    private TextView phoneView;
    private TextView locationView;
    private TextView goodsPriceView;
    private TextView freightView;
    private TextView preferenceView;
    private TextView healthDeductView;
    private TextView counteractView;
    private TextView healthCreditsView;
    private TextView submitButton;
    private TextView totalAmountView;

    private LinearLayout noNetLayout;
    private RadioGroup paymentGroup;
    private LinearLayout addressLayout;
    private LinearLayout noAddressLayout;
    private MyListView shopListView;
    private RelativeLayout healthLayout;

    /**
     * Tracks whether the single Alipay radio button is checked. It flips on every click of that
     * button, and submit only proceeds while it is true.
     */
    private boolean alipayChecked = false;
    /**
     * Set to 1 when deduction is turned on and 0 when it is turned off, before refreshCheckout is
     * sent. deductCallback reads it when the reply arrives to pick the toast and the toggle state.
     */
    private int deductMode;

    /**
     * Checkout reply from the load request; its order.order_id is needed by the deduction toggle
     * and by submit.
     */
    private MyOrderEntity orderInfo;
    /**
     * Reply to createPrescriptionOrder; its charge is handed to Pingpp and its order.info.order_no
     * is used by confirmOrder and the success screen.
     */
    private MyOrderEntity chargeOrder;
    private MyOrderEntity payResult;
    private MyOrderEntity deductResult;

    private LinearLayout loadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrition_order);
        // The default argument is the field's current value, so a missing extra gives 0.
        prescriptionId= getIntent().getIntExtra("prescription_id",prescriptionId);
        // initViews must run before bindDeductToggle, which dereferences deductToggle, and before
        // any callback writes into the views.
        initTitleBar();
        initViews();
        loadOrder();
        bindDeductToggle();
    }

    private void loadOrder(){
        // With no userHolder no request is sent and the page stays as laid out. The retry button
        // also calls this.
        if (userHolder != null){
            DoctorMappApi.getInstance().checkoutPrescriptionCart(NutritiousOrderActivity.this,userHolder.user.private_token, prescriptionId, orderLoadCallback);
        }
    }

    /**
     * Sets the title text and hides the right-hand title item. Back in the title bar opens the
     * exit dialog instead of finishing directly.
     */
    private void initTitleBar(){
        TextView midtitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
        midtitle.setText(R.string.confirm_order);
        ((TextView) titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
        ((RelativeLayout)titleBar.findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    private void bindDeductToggle(){
        // CompoundButton only notifies on a real state change, so setChecked with the current
        // state sends no request. Both branches send the same request and differ only in
        // deductMode.
        deductToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    deductMode = 1;
                    DoctorMappApi.getInstance().refreshCheckout(NutritiousOrderActivity.this,userHolder.user.private_token,deductMode,orderInfo.order.order_id, deductCallback);
                } else {
                    deductMode = 0;
                    DoctorMappApi.getInstance().refreshCheckout(NutritiousOrderActivity.this,userHolder.user.private_token, deductMode,orderInfo.order.order_id, deductCallback);
                }
            }
        });
    }

    /**
     * Binds all views. The health deduction amount and counteract views start hidden, while the
     * credits text and toggle start visible.
     */
    private void initViews(){
        loadingLayout= (LinearLayout) findViewById(R.id.ll_to_load);
        healthLayout= (RelativeLayout) findViewById(R.id.rl_health);
        noNetLayout= (LinearLayout) findViewById(R.id.nonet);
        deductToggle= (ToggleButton) findViewById(R.id.tb_deduct);
        nameView= (TextView) findViewById(R.id.tv_name);
        phoneView= (TextView) findViewById(R.id.tv_phone_number);
        locationView= (TextView) findViewById(R.id.tv_location);
        preferenceView= (TextView) findViewById(R.id.tv_favorable);
        goodsPriceView= (TextView) findViewById(R.id.tv_all_price);
        freightView= (TextView) findViewById(R.id.tv_freight);
        totalAmountView= (TextView) findViewById(R.id.tv_total_amounts);

        shopListView= (MyListView) findViewById(R.id.lv_list_shop);
        healthDeductView= (TextView) findViewById(R.id.tv_health);
        healthDeductView.setVisibility(View.GONE);
        counteractView= (TextView) findViewById(R.id.tv_counteract);
        counteractView.setVisibility(View.GONE);
        healthCreditsView= (TextView) findViewById(R.id.textView8);
        healthCreditsView.setVisibility(View.VISIBLE);
        deductToggle.setVisibility(View.VISIBLE);

        paymentGroup = (RadioGroup) findViewById(R.id.rg_select);
        submitButton = (TextView) findViewById(R.id.tv_button);
        RadioButton alipayButton = (RadioButton) findViewById(R.id.rb_alipa);

        //设置支付图标
        Drawable payDrawable = getResources().getDrawable(R.drawable.alipay_rbtn);
        // setCompoundDrawables requires explicit bounds, so the icon is drawn 114×114 px above the
        // button text.
        payDrawable.setBounds(0, 0, 114, 114);
        alipayButton.setCompoundDrawables(null, payDrawable, null, null);
        // A lone RadioButton cannot be unchecked by clicking it, so this handler checks or clears
        // the group itself. For example, the first click checks it and sets alipayChecked true,
        // and the second click clears it and sets the flag false.
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!alipayChecked) {
                    paymentGroup.check(R.id.rb_alipa);
                } else {
                    paymentGroup.clearCheck();
                }
                alipayChecked = !alipayChecked;
            }
        });
        addressLayout= (LinearLayout) findViewById(R.id.ll_address);
        noAddressLayout= (LinearLayout) findViewById(R.id.ll_not_address);
        addressLayout.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        Button reNetBtn= (Button) findViewById(R.id.btn_renet);
        // Reruns the same load request, and orderLoadCallback restores the page if it succeeds.
        reNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrder();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both address layouts open EditAddressActivity with request code 1 and the
        // "fromConfirmOrder" flag; the chosen address comes back in onActivityResult.
        switch (view.getId()) {
            case R.id.ll_address:
                Intent intent = new Intent(NutritiousOrderActivity.this, EditAddressActivity.class);
                intent.putExtra("fromConfirmOrder", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_not_address:
                intent = new Intent(NutritiousOrderActivity.this, EditAddressActivity.class);
                intent.putExtra("fromConfirmOrder", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_button:
                // The "no address" toast appears only when name, phone and location are all empty.
                if (nameView.getText().toString().equals("")&&phoneView.getText().toString().equals("")&&locationView.getText().toString().equals("")){
                    ToastHelper.showToast(NutritiousOrderActivity.this,"您还未添加收货地址");
                } else {
                    if (true == alipayChecked) {
                        // Nothing is submitted before the order has loaded.
                        if (orderInfo == null) break;
                        // Requests a charge for the loaded order on the "alipay" channel;
                        // payCallback handles the reply.
                        DoctorMappApi.getInstance().createPrescriptionOrder(NutritiousOrderActivity.this, userHolder.user.private_token, orderInfo.order.order_id, "alipay", payCallback);
                    } else {
                        ToastHelper.showToast(NutritiousOrderActivity.this, "请选择支付方式");
                    }
                }
                break;
        }
    }

    /**
     * Builds the exit confirmation dialog. The OK button finishes the activity and dismisses the
     * dialog, and the cancel button only dismisses it.
     */
    protected void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("真的不要了吗？");
        dialog.setContentVisibility(View.GONE);
        dialog.setMessage("");

        dialog.setOkButton("不要了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.setCancelButton("我再想想", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Only the first back-key event goes to the exit dialog and is consumed. Held-key repeats
        // and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showExitDialog();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 处理onActivityResult返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the address picker. Only RESULT_OK with a non-empty "address_json"
        // extra updates the address views.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String addressJson = data.getStringExtra("address_json");
            if (!TextUtils.isEmpty(addressJson)) {
                addressLayout.setVisibility(View.VISIBLE);
                noAddressLayout.setVisibility(View.GONE);
                DeliveryEntity address = DeliveryEntity.toObject(addressJson);
                nameView.setText(address.delivery.name);
                phoneView.setText(address.delivery.phone);

                // Same formatting as in orderLoadCallback. When city is "市辖区" or "县" the city is
                // left out. For example, province P, city "县", district D and street S gives
                // "PDS", while city C gives "PCDS".
                if (address.delivery.district != null) {
                    if(address.delivery.city.equals("市辖区")){
                        locationView.setText(address.delivery.province + address.delivery.district + address.delivery.street);
                    } else if (address.delivery.city.equals("县")) {
                        locationView.setText(address.delivery.province + address.delivery.district + address.delivery.street);
                    } else {
                        locationView.setText(address.delivery.province + address.delivery.city + address.delivery.district + address.delivery.street);
                    }
                } else if (address.delivery.city != null){
                    if(address.delivery.city.equals("市辖区")){
                        locationView.setText(address.delivery.province  + address.delivery.street);
                    } else if (address.delivery.city.equals("县")) {
                        locationView.setText(address.delivery.province + address.delivery.street);
                    } else {
                        locationView.setText(address.delivery.province + address.delivery.city + address.delivery.street);
                    }
                } else {
                    locationView.setText(address.delivery.province + address.delivery.street);
                }
            }
        }

        // Re-registers the submit listener after every result, whatever the request code.
        submitButton.setOnClickListener(this);

        // Pingpp returns the payment outcome here under its own request code. Only RESULT_OK is
        // passed to handlePayResult.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                handlePayResult(result,errorMsg,extraMsg);
            }
        }
    }

    /**
     * 处理支付返回结果
     *
     * @param result 支付结果
     * @param error  错误信息
     * @param msg    附加信息
     */
    public void handlePayResult(String result, String error, String msg) {
        String str = result;
        if (null != error && 0 != error.length()) {
            str += "\n" + error;
        }
        if (null != msg && 0 != msg.length()) {
            str += "\n" + msg;
        }
        // A "success" result still needs server confirmation, sent with chargeOrder's order
        // number. "fail" and "cancel" both open PaymentOrder with the displayed total and clear
        // the task. Any other string opens RequesTimedOut.
        if (result.equals("success")) {
            DoctorMappApi.getInstance().confirmOrder(this, userHolder.user.private_token, chargeOrder.order.info.order_no, payResultCallback);
        } else if(result.equals("fail")){
            Intent failing = new Intent(this,PaymentOrder.class);
            // The price is taken from the on-screen total, so it includes any deduction applied by
            // deductCallback.
            failing.putExtra("mAllPrice",totalAmountView.getText().toString());
            failing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(failing);
            finish();
        } else if(result.equals("cancel")){
            Intent failing = new Intent(this,PaymentOrder.class);
            failing.putExtra("mAllPrice",totalAmountView.getText().toString());
            failing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(failing);
            finish();
        } else {
            Intent failing = new Intent(this, RequesTimedOut.class);
            failing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(failing);
            finish();
        }
    }

    //初始化页面信息
    DoctorApi.ResultCallback orderLoadCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            if (success) {
                MyOrderEntity reply = MyOrderEntity.toObject(response);
                // Server codes: 0 fills the page, 100 sends the user to HomeActivity with the
                // "conflict" extra, and any other code shows the no-network layout and keeps
                // orderInfo.
                if (reply.error == 0 ){
                    orderInfo = reply;
                    noNetLayout.setVisibility(View.GONE);
                    // A failed request hid the page; a retry that succeeds shows it again.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Without a shipping address the placeholder layout is shown instead, and
                    // clicking it opens the address picker.
                    if(orderInfo.order.shipping_address != null){
                        addressLayout.setVisibility(View.VISIBLE);
                        noAddressLayout.setVisibility(View.GONE);
                        nameView.setText(orderInfo.order.shipping_address.name);
                        phoneView.setText(orderInfo.order.shipping_address.phone);
                        if (orderInfo.order.shipping_address.district != null) {
                            if(orderInfo.order.shipping_address.city.equals("市辖区")){
                                locationView.setText(orderInfo.order.shipping_address.province + orderInfo.order.shipping_address.district + orderInfo.order.shipping_address.street);
                            } else if (orderInfo.order.shipping_address.city.equals("县")) {
                                locationView.setText(orderInfo.order.shipping_address.province + orderInfo.order.shipping_address.district + orderInfo.order.shipping_address.street);
                            } else {
                                locationView.setText(orderInfo.order.shipping_address.province + orderInfo.order.shipping_address.city + orderInfo.order.shipping_address.district + orderInfo.order.shipping_address.street);
                            }
                        } else if (orderInfo.order.shipping_address.city != null){
                            if(orderInfo.order.shipping_address.city.equals("市辖区")){
                                locationView.setText(orderInfo.order.shipping_address.province  + orderInfo.order.shipping_address.street);
                            } else if (orderInfo.order.shipping_address.city.equals("县")) {
                                locationView.setText(orderInfo.order.shipping_address.province  + orderInfo.order.shipping_address.street);
                            } else {
                                locationView.setText(orderInfo.order.shipping_address.province + orderInfo.order.shipping_address.city + orderInfo.order.shipping_address.street);
                            }
                        } else {
                            locationView.setText(orderInfo.order.shipping_address.province + orderInfo.order.shipping_address.street);
                        }
                    } else {
                        addressLayout.setVisibility(View.GONE);
                        noAddressLayout.setVisibility(View.VISIBLE);
                    }

                    // Prices are shown with a "￥" prefix. A null products price leaves the view
                    // unchanged, and a null delivery price shows the free-shipping text.
                    if (orderInfo.order.payment.products != null) {
                        goodsPriceView.setText("￥"+orderInfo.order.payment.products);
                    }
                    if (orderInfo.order.payment.delivery == null) {
                        freightView.setText("免运费");
                    } else {
                        freightView.setText("￥"+orderInfo.order.payment.delivery);

                    }

                    preferenceView.setText("-￥"+orderInfo.order.payment.preference);

                    // With no deduction object the deducted amount shows as -￥0 and the credits
                    // text keeps its layout value.
                    if (orderInfo.order.payment.deduction != null) {
                        healthDeductView.setText("-￥"+orderInfo.order.payment.deduction.price);
                    } else {
                        healthDeductView.setText("-￥0");
                    }

                    if (orderInfo.order.payment.deduction != null) {
                        healthCreditsView.setText("可用"+orderInfo.order.payment.deduction.credits+"健康币抵扣￥" + orderInfo.order.payment.deduction.price);
                    }
                    // The whole health-credit row is shown only when there is a deduction with a
                    // positive credit count, so the toggle cannot be reached otherwise.
                    if (orderInfo.order.payment.deduction != null&&orderInfo.order.payment.deduction.credits>0) {
                        healthLayout.setVisibility(View.VISIBLE);
                    } else {
                        healthLayout.setVisibility(View.GONE);
                    }
                    // The item adapter is set only for a non-empty list; otherwise the list keeps
                    // whatever adapter it had.
                    if (orderInfo.order.list != null&&orderInfo.order.list.size()>0) {
                        shopListView.setAdapter(new OrderItemAdapter(NutritiousOrderActivity.this, orderInfo.order.list));
                    }

                    Spannable span = new SpannableString(orderInfo.order.payment.total_amounts);
                    int length = span.length();
                    // The last two characters of total_amounts are drawn at 12dp and the rest at
                    // 19dp, e.g. "128.50" gives "128." large and "50" small. The text must have at
                    // least two characters, or length - 2 is negative and setSpan throws.
                    span.setSpan(new AbsoluteSizeSpan(19, true), 0, length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(12, true), length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    totalAmountView.setText(span);
                } else if (reply.error == 100) {//冲突跳转
                    Intent conflictIntent = new Intent(NutritiousOrderActivity.this, HomeActivity.class);
                    conflictIntent.putExtra("conflict",true);
                    startActivity(conflictIntent);
                }else{
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed request hides the page content and shows the retry layout.
                loadingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Error code 0 hands the charge to Pingpp.createPayment, and its result returns through
     * onActivityResult. Code 5 shows a dialog with a single state button that sets RESULT_OK and
     * finishes. Other codes and failed requests leave the screen as it is.
     */
    DoctorApi.ResultCallback payCallback = new DoctorApi.ResultCallback(){

        @Override
        public void onResult(String response, Boolean success) {
            if (success) {
                // Stored in a field because handlePayResult needs its order number after the
                // external payment returns.
                chargeOrder = MyOrderEntity.toObject(response);
                if (chargeOrder.error==0){
                    Pingpp.createPayment(NutritiousOrderActivity.this, chargeOrder.order.charge);
                } else if (chargeOrder.error == 5){
                    final MessageDialog dialog = new MessageDialog(NutritiousOrderActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("该订单中有商品已失效，请重新提交订单！");
                    dialog.setOkVisibility(View.GONE);
                    dialog.setCancelVisibility(View.GONE);
                    dialog.setStateVisibility(View.VISIBLE);
                    dialog.setStateButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_OK);
                            finish();
                            dialog.dismiss();
                        }
                    });
                } else if (chargeOrder.error == 100) {//冲突跳转
                    Intent conflictIntent = new Intent(NutritiousOrderActivity.this, HomeActivity.class);
                    conflictIntent.putExtra("conflict",true);
                    startActivity(conflictIntent);
                }
            }
        }
    };

    //执行健康币抵扣
    DoctorApi.ResultCallback deductCallback = new DoctorApi.ResultCallback(){

        @Override
        public void onResult(String response, Boolean success) {
            // On success the total is replaced with the plain total_amounts string from the
            // refreshed checkout, without the two size spans applied at load time.
            if (success) {
                deductResult = MyOrderEntity.toObject(response);
                if (deductResult.error == 0){
                    if (deductMode == 1){
                        ToastHelper.showToast(NutritiousOrderActivity.this, "抵用健康币");
                        // The toggle already holds this state, so setChecked does not fire the
                        // listener again.
                        deductToggle.setChecked(true);
                        totalAmountView.setText(deductResult.order.payment.total_amounts);
                    } else if (deductMode == 0){
                        ToastHelper.showToast(NutritiousOrderActivity.this, "取消使用健康币");
                        deductToggle.setChecked(false);
                        totalAmountView.setText(deductResult.order.payment.total_amounts);
                    }
                } else if (deductResult.error == 100){
                    Intent conflictIntent = new Intent(NutritiousOrderActivity.this, HomeActivity.class);
                    conflictIntent.putExtra("conflict",true);
                    startActivity(conflictIntent);
                } else{
                    // The toggle is reverted with its listener detached, so the revert sends no
                    // refresh of its own.
                    deductToggle.setOnCheckedChangeListener(null);
                    if (deductMode == 1){
                        ToastHelper.showToast(NutritiousOrderActivity.this, "抵用失败");
                        deductToggle.setChecked(false);
                    } else if (deductMode == 0){
                        ToastHelper.showToast(NutritiousOrderActivity.this, "取消失败");
                        deductToggle.setChecked(true);
                    }
                    bindDeductToggle();
                }
            }else {
                // A failed refresh hides the page and shows the retry layout, which reloads the
                // whole order.
                loadingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    //支付宝支付完成
    DoctorApi.ResultCallback payResultCallback = new DoctorApi.ResultCallback(){
        @Override
        public void onResult(String response, Boolean success) {
            // Error code 0 opens FailingOrder with the order number and displayed price, clearing
            // the task so back does not return here. Code 100 goes to HomeActivity, and any other
            // code opens RequesTimedOut.
            if (success) {
                payResult = MyOrderEntity.toObject(response);
                if (payResult.error == 0) {
                    Intent successOrder = new Intent(NutritiousOrderActivity.this,FailingOrder.class);
                    successOrder.putExtra("order_no", chargeOrder.order.info.order_no);
                    successOrder.putExtra("price",totalAmountView.getText().toString());
                    successOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(successOrder);
                    finish();
                } else if (payResult.error == 100) {
                    Intent conflictIntent = new Intent(NutritiousOrderActivity.this, HomeActivity.class);
                    conflictIntent.putExtra("conflict",true);
                    startActivity(conflictIntent);
                } else{
                    Intent failing = new Intent(NutritiousOrderActivity.this,RequesTimedOut.class);
                    failing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(failing);
                    finish();
                }
            }
        }
    };

    /**
     * Drops the references held in three callbacks, payResult and orderInfo after the superclass
     * cleanup.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (payCallback != null) {
            payCallback = null;
        }
        if (payResult != null) {
            payResult = null;
        }
        if (orderLoadCallback != null) {
            orderLoadCallback = null;
        }
        if (orderInfo != null) {
            orderInfo = null;
        }
        if (deductCallback != null) {
            deductCallback = null;
        }
    }
}
