/*
 * Result screen after an unfinished payment. onCreate sets up the title and two buttons, and
 * showState fills the state and price texts; RequesTimedOut overrides that hook to reuse the
 * screen. One button opens the order list and closes this screen; the other returns to a fresh
 * home task.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;

/**
 * Shown when a payment failed or was cancelled: the order stays unpaid with the amount "mAllPrice"
 * and can be paid later from the order list.
 */
public class PaymentOrder extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
        ((TextView) findViewById(R.id.tv_midtitle)).setText(R.string.paymentorder);
        findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        showState((TextView) findViewById(R.id.tv_state), (TextView) findViewById(R.id.tv_price));
        findViewById(R.id.tv_view_order).setOnClickListener(this);
        findViewById(R.id.tv_back_shop).setOnClickListener(this);
    }

    /**
     * Called once from onCreate with the two text views; subclasses replace both texts.
     */
    protected void showState(TextView stateText, TextView priceText) {
        stateText.setText("支付未完成");
        priceText.setText("订单金额：￥" + getIntent().getStringExtra("mAllPrice")
                + "\n订单已保存，可在“我的订单”中继续支付");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_view_order://查看订单
                // Finished, so going back from the order list skips this screen.
                startActivity(new Intent(this, MyOrderActivity.class));
                finish();
                break;
            case R.id.tv_back_shop://返回商城
                // The flags clear the whole task, this screen included, so no finish() is needed;
                // the "number" extra is set to 1 for HomeActivity.
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("number", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
