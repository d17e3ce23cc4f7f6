/*
 * Shows a paid order's amount and number, then fetches the order again through confirmOrder and
 * lists its recommended products. Both values come from the launching intent; bindViews must run
 * before loadOrder because it is what fills orderNo. Tapping a recommendation records its product
 * and spec ids, then asks for product details; detailsCallback reads those ids to open either the
 * details screen or the sold-out screen. Back navigation is disabled, so the two text links are
 * the only way out.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.MyListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.adapter.RecommendationAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

public class FailingOrder extends BaseActivity implements View.OnClickListener {

    private TextView viewOrderText;
    private TextView backShopText;
    private MyListView listView;
    /**
     * Set by orderCallback; the list click handler reads its recommendations, so a tap only works
     * once a load has succeeded.
     */
    private MyOrderEntity order;
    /**
     * Copied from the tapped recommendation because detailsCallback only receives the response
     * string and must still pass these ids on to DetailsActivity.
     */
    private int productId, productSpecId;
    /**
     * Taken from the "order_no" extra and sent to confirmOrder.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failing_order);
        setupTitleBar();
        bindViews();
        loadOrder();
        setListeners();
    }

    /**
     * Handles the confirmOrder response: error 0 fills the list, 100 sends the user home with a
     * conflict flag, and any other code opens RequesTimedOut and closes this screen.
     */
    DoctorApi.ResultCallback orderCallback=new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean isSuccess) {
            // A failed request does nothing, so the list simply stays empty.
            if (isSuccess){
                order = MyOrderEntity.toObject(result);
                if (order.error == 0 ) {
                    // Recommendations are shown only when the server reports the order as paid.
                    if (order.order.info.paid){
                        listView.setAdapter(new RecommendationAdapter(FailingOrder.this,order.order.recommendations));
                    }
                } else if (order.error==100){//用户在其他户登陆
                    Intent intent = new Intent(FailingOrder.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FailingOrder.this, RequesTimedOut.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };
    /**
     * 初始化订单信息
     */
    private void loadOrder() {
        // Uses the same confirmOrder call that OrderPaymentActivity makes after a successful
        // payment.
        DoctorMappApi.getInstance().confirmOrder(this, userHolder.user.private_token,orderNo,orderCallback);
    }

    private void bindViews() {
        Intent intent = getIntent();
        TextView tv_price= (TextView)findViewById(R.id.tv_price);
        String price=intent.getStringExtra("price");
        orderNo=intent.getStringExtra("order_no");
        TextView tv_number=(TextView)findViewById(R.id.tv_number);
        tv_price.setText("支付金额："+price);
        tv_number.setText("订单编号："+orderNo);
        viewOrderText = (TextView) findViewById(R.id.tv_view_order);
        backShopText = (TextView)findViewById(R.id.tv_back_shop);
        listView = (MyListView) findViewById(R.id.lv_recommend_shop);
        // The position indexes order.order.recommendations directly, which works because the
        // adapter was built from that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productId=order.order.recommendations.get(position).product_id;
                productSpecId=order.order.recommendations.get(position).product_spec_id;
                DoctorApi.getInstance().showProductDetail(FailingOrder.this,
                        order.order.recommendations.get(position).product_id,
                        order.order.recommendations.get(position).product_spec_id,
                        detailsCallback);
            }
        });
    }
    /**
     * Picks the next screen for the tapped product: online opens DetailsActivity with the stored
     * ids, while offline or error 5 opens SoldOut.
     */
    DoctorApi.ResultCallback detailsCallback=new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean isSuccess) {
            if (isSuccess) {
                DetailsEntity details = DetailsEntity.toObject(result);
                if (details.error == 0) {
                    if (details.product.online==true){
                        Intent intent = new Intent(FailingOrder.this, DetailsActivity.class);
                        intent.putExtra("product_id", productId);
                        intent.putExtra("product_spec_id", productSpecId);
                        startActivity(intent);
                    }else {
                        Intent intent=new Intent(FailingOrder.this, SoldOut.class);
                        startActivity(intent);
                    }
                } else if(details.error==5){
                    Intent intent=new Intent(FailingOrder.this, SoldOut.class);
                    startActivity(intent);
                }else if (details.error == 100) {
                    Intent intent = new Intent(FailingOrder.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);//发生在其他用户登入
                }
            }
        }
    };

    private void setListeners() {
        viewOrderText.setOnClickListener(this);
        backShopText.setOnClickListener(this);
    }

    private void setupTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.tv_midtitle);
        titleText.setText(R.string.paymentorder);

        TextView  righttext= (TextView)findViewById(R.id.iv_rightitle);
        // The right title item and the back button are both hidden, which matches the disabled
        // back key below.
        righttext.setVisibility(View.GONE);
        RelativeLayout backButton = (RelativeLayout)findViewById(R.id.rl_back);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first back press so the user cannot return to the payment screen; repeated
        // key events still go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tv_view_order://查看订单
                // This screen stays underneath, so returning from the order list comes back here.
                intent =new Intent(this,MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_back_shop://返回商城
                intent = new Intent(this,HomeActivity.class);
                intent.putExtra("number",1);
                // NEW_TASK with CLEAR_TASK empties the task before HomeActivity starts, which also
                // removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
    
}
