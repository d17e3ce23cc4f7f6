/*
 * Same layout and buttons as PaymentOrder; only the two texts differ, and the amount is not shown.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.PayActivity;

import android.widget.TextView;

/**
 * Shown when the payment result is unknown (an unexpected Ping++ answer, or the order could not be
 * confirmed): the user checks the order's state in the order list.
 */
public class RequesTimedOut extends PaymentOrder {

    @Override
    protected void showState(TextView stateText, TextView priceText) {
        stateText.setText("请求超时");
        priceText.setText("未能确认支付结果，请稍后在“我的订单”中查看订单状态");
    }
}
