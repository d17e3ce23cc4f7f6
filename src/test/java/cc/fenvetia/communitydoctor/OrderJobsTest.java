/*
 * Drives the shop's order flows through the Phone driver against BackendServer, checking what each
 * screen shows. Every test starts from a reset backend and a fresh patient login. The helpers then
 * chain in order: buyNow reaches the confirm-order screen, address fills the open address form,
 * and order pays and returns the screen reached. Each payment outcome is chosen by setting
 * Pingpp's test result just before the pay click. Some tests change backend state directly to
 * force refusals or shipping.
 */
package cc.fenvetia.communitydoctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hyphenate.chat.EMStandIn;
import com.pingplusplus.android.Pingpp;

import cc.fenvetia.communitydoctor.activity.MyInfoActivity.AddressActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HelpCenterActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.LogisticsMessage;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.ConfirmAnOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.FailingOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.OrderPaymentActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.PaymentOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.RequesTimedOut;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;

/** Issue 8: the order jobs (confirm, address, pay, order list, details, logistics), from the app's start. */
@RunWith(PhoneRunner.class)
public class OrderJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test drives its own Phone.
     */
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        // Resets BackendServer and EMStandIn before the login, so every test sees the same seeded
        // products and credits and no earlier orders or addresses.
        BackendServer.shared().reset();
        EMStandIn.reset();
        phone.login("13800000000", "123456");
    }

    @After
    public void unpaid() {
        // Clears the payment answer after each test; otherwise a success set by one test would pay
        // the next test's orders.
        Pingpp.setTestResult(null);
    }


    /** Buys 60片/瓶 of the first mall product at once: ConfirmAnOrder. */
    private void buyNow() {
        // Starts from the bottom tab and leaves ConfirmAnOrder on top, which address and order
        // rely on.
        phone.click("\"商城\"");
        phone.item("@gv_shoppinglist", 0);
        phone.click("@tv_immediately_buy");
        phone.click("\"60片/瓶\"");
        phone.click("@tv_finsh_shop");
    }

    /** Fills the open address form: 北京市 市辖区 西城区 and the street. */
    private void address(String street) {
        phone.type("@et_buyer", "张三");
        phone.type("@et_phone", "13812345678");
        phone.click("@rl_chose_district");
        // The district list is picked three times, one pick per level; indices 0, 0, 1 give the
        // area that the tests' location texts expect.
        phone.item("@lv_district", 0);
        phone.item("@lv_district", 0);
        phone.item("@lv_district", 1);
        phone.type("@et_description_address", street);
        phone.click("@btn_add");
    }

    /** Places an order of 39.80 paid with Alipay, Ping++ answering payResult (null: unpaid); the screen reached. */
    private Activity order(String payResult) {
        buyNow();
        // Only a test's first order lacks an address; later orders reuse the saved one and skip
        // this branch.
        if (phone.find("@ll_not_address").isShown()) {
            phone.click("@ll_not_address");
            address("天河路1号");
        }
        phone.click("@rb_alipa");
        // Set just before the pay click so Ping++ answers this order with it; null leaves the
        // order unpaid.
        Pingpp.setTestResult(payResult);
        phone.click("@tv_button");
        return phone.top();
    }

    private int orders() {
        // The adapter holds one group per order, so the group count is the number of orders under
        // the current filter.
        return ((PullToRefreshExpandableListView) phone.find("@pulltorfresh_order")).getRefreshableView().getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void confirmOrderReviewsTheItemUsesCreditsAndAsksBeforeLeaving() {
        buyNow();
        assertEquals("x1", phone.text("@tv_shop_number"));
        // 398 credits are worth 3.98. Turning the deduction on gives 39.80 - 3.98 = 35.82, and
        // turning it off restores 39.80.
        assertEquals("可用398健康币抵扣￥3.98", phone.text("@textView8"));
        phone.click("@tb_deduct");
        assertEquals("35.82", phone.text("@tv_total_amounts"));
        phone.click("@tb_deduct");
        assertEquals("39.80", phone.text("@tv_total_amounts"));
        // Back first asks for confirmation, and only the leave choice returns to the product
        // details.
        phone.back();
        assertEquals("真的不要了吗？", phone.text("@tv_dialogtitle"));
        phone.click("\"不要了\"");
        assertTrue(phone.top() instanceof DetailsActivity);
    }

    /** A refused credit deduction turns the toggle back once, sending no opposite request. */
    @Test
    public void refusedCreditDeductionTurnsTheToggleBackOnce() throws Exception {
        buyNow();
        phone.click("@ll_not_address");
        address("天河路1号");
        // the same user submits this order on another device, so the server refuses to change it
        Field entity = ConfirmAnOrder.class.getDeclaredField("mOrderEntity");
        // The order id lives only in the screen's private field, so reflection reads it for the
        // direct backend request.
        entity.setAccessible(true);
        String id = ((MyOrderEntity) entity.get(phone.top())).order.order_id;
        String token = SharedPrefs.getUser(phone.app()).user.private_token;
        BackendServer.shared().answer("orders/create_order", "{\"private_token\":\"" + token + "\",\"order_id\":\"" + id + "\"}");
        // Counting toasts before the click proves exactly one toast appears, and the unchecked
        // toggle shows it was turned back once.
        int toasts = ShadowToast.shownToastCount();
        phone.click("@tb_deduct");
        assertEquals("抵用失败", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(((CompoundButton) phone.find("@tb_deduct")).isChecked());
    }

    /** A cart order whose loading failed is loaded by the retry button, and the notice goes. */
    @Test
    public void cartOrderRetriedAfterANetworkFailureShowsTheCart() {
        phone.click("\"商城\"");
        phone.item("@gv_shoppinglist", 1);
        phone.click("@tv_add_car");
        phone.click("\"100粒/瓶\"");
        phone.click("@tv_finsh_shop");
        // Offline only while the screen opens, so the first cart load fails and the notice shows;
        // the retry then loads the cart's 128.00.
        BackendServer.shared().offline = true;
        phone.open(ConfirmAnOrder.class, new Intent());
        BackendServer.shared().offline = false;
        phone.click("@btn_renet");
        assertEquals("128.00", phone.text("@tv_total_amounts"));
        assertFalse(phone.find("@nonet").isShown());
        assertTrue(phone.find("@lv_list_shop").isShown());
    }

    /** The payment's result screen is the task's only screen: back leaves the app, not the checkout. */
    @Test
    public void paymentResultScreenLeavesNoCheckoutBehind() {
        // With the result screen closed by back no activity is left, so top is null.
        assertTrue(order(null) instanceof PaymentOrder);
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void deliveryAddressIsAddedThenChangedFromConfirmOrder() {
        buyNow();
        phone.click("@ll_not_address");
        address("天河路1号");
        assertEquals("北京市西城区天河路1号", phone.text("@tv_location"));
        // Tapping the filled address reopens the form in edit mode with its fields kept, so only
        // the street is retyped.
        phone.click("@ll_address");
        assertEquals("修改地址", phone.text("@tv_midtitle"));
        phone.type("@et_description_address", "长安街2号");
        phone.click("@btn_add");
        assertEquals("北京市西城区长安街2号", phone.text("@tv_location"));
    }

    @Test
    public void addressScreenAddsEditsAndDeletes() {
        phone.open(AddressActivity.class, new Intent());
        phone.click("@btn_add_address");
        address("天河路1号");
        assertEquals("张三", phone.text("@name"));
        phone.item("@lv_address_info", 0);
        phone.type("@et_description_address", "长安街2号");
        phone.click("@btn_add");
        assertTrue(phone.text("@tv_street").contains("长安街2号"));
        phone.click("@iv_address_clear");
        // Reopening the list shows the add button again, proving the delete reached the backend
        // and not just the view.
        phone.open(AddressActivity.class, new Intent());
        assertTrue(phone.find("@btn_add_address").isShown());
    }

    @Test
    public void unpaidOrderShowsItsAmountAndOtherAnswersTimeOut() {
        assertTrue(order(null) instanceof PaymentOrder);
        assertTrue(phone.text("@tv_price").startsWith("订单金额：￥39.80"));
        phone.click("@tv_back_shop");
        assertTrue(phone.find("@gv_shoppinglist").isShown());
        // Any answer other than success, here invalid, leads to the timed-out screen.
        assertTrue(order("invalid") instanceof RequesTimedOut);
    }

    @Test
    public void paidOrderShowsTheSuccessPageAndWaitsForShipping() {
        // A success answer lands on FailingOrder, the page with the paid amount, four recommended
        // products and the order link.
        assertTrue(order("success") instanceof FailingOrder);
        assertEquals("支付金额：39.80", phone.text("@tv_price"));
        assertEquals(4, ((AdapterView<?>) phone.find("@lv_recommend_shop")).getCount());
        phone.click("@tv_view_order");
        phone.click("@rb_drop_shipping");
        assertEquals("待发货", phone.text("@tv_state"));
    }

    @Test
    public void pendingOrderIsPaidFromTheListAndNotTwice() {
        order(null);
        phone.click("@tv_view_order");
        phone.click("\"去付款\"");
        assertEquals("￥39.80", phone.text("@tv_prive"));
        phone.click("@rb_alipa");
        Pingpp.setTestResult("success");
        phone.click("@tv_buy_button");
        assertTrue(phone.top() instanceof FailingOrder);
        String no = phone.text("@tv_number").replace("订单编号：", "");
        // Paying the same order number again is refused by the backend, and confirming the dialog
        // closes the payment screen.
        phone.open(OrderPaymentActivity.class, new Intent().putExtra("order_no", no).putExtra("mAllPrice", "39.80"));
        phone.click("@rb_alipa");
        phone.click("@tv_buy_button");
        assertEquals("该订单已过期或已支付", phone.text("@tv_dialogtitle"));
        phone.click("\"确定\"");
        assertFalse(phone.top() instanceof OrderPaymentActivity);
    }

    @Test
    public void orderListFiltersByStateCancelsDeletesAndShowsHelp() {
        // One unpaid and one paid order give 2 in the full list and 1 under awaiting shipping; the
        // unpaid tab holds the other.
        order(null);
        phone.click("@tv_back_shop");
        order("success");
        phone.click("@tv_view_order");
        assertEquals(2, orders());
        phone.click("@rb_drop_shipping");
        assertEquals(1, orders());
        phone.click("@rb_obligation");
        assertEquals("待付款", phone.text("@tv_state"));
        // Cancelling the only unpaid order empties its tab; the all tab then deletes that
        // cancelled order, leaving the paid one.
        phone.click("\"取消订单\"");
        phone.click("\"确定\"");
        assertTrue(phone.find("@empty").isShown());
        phone.click("@rb_all");
        phone.click("\"删除订单\"");
        phone.click("\"确定\"");
        assertEquals(1, orders());
        phone.click("@iv_rightitle");
        assertTrue(phone.top() instanceof HelpCenterActivity);
        phone.click("@tv_tel_phone");
        assertTrue(phone.top() instanceof MyOrderActivity);
    }

    @Test
    public void orderDetailsPayCancelDeleteAndOpenTheProduct() {
        order(null);
        phone.click("@tv_view_order");
        phone.item("@pulltorfresh_order", 1);
        assertEquals("待付款", phone.text("@tv_state"));
        phone.click("@tv_button");
        assertTrue(phone.top() instanceof OrderPaymentActivity);
        phone.back();
        phone.click("\"确定放弃\"");
        phone.item("@lv_list_shop", 0);
        assertEquals("维生素C咀嚼片", phone.text("@tv_title_name"));
        phone.back();
        // The same right icon first cancels the unpaid order and, once it is cancelled, deletes it
        // and returns to the list.
        phone.click("@iv_rightitle");
        phone.click("\"确定\"");
        assertEquals("已取消", phone.text("@tv_state"));
        phone.click("@iv_rightitle");
        phone.click("\"确定\"");
        assertTrue(phone.top() instanceof MyOrderActivity);
    }

    @Test
    public void pulledListShowsTheShippedOrderWhoseLogisticsShowCarrierAndTraces() {
        order("success");
        String no = phone.text("@tv_number").replace("订单编号：", "");
        phone.click("@tv_view_order");
        assertEquals("待发货", phone.text("@tv_state"));
        // Only the backend's copy moves to shipped; the list shows the new state after a pull-down
        // refresh reloads it.
        BackendServer.shared().advanceOrder(no);
        phone.pull("@pulltorfresh_order", "down");
        assertEquals("待收货", phone.text("@tv_state"));
        phone.click("\"查物流\"");
        assertEquals("顺丰速运", phone.text("@tv_company_name"));
        assertTrue(phone.text("@tv_logistics_number").startsWith("SF"));
        assertTrue(phone.text("@tv_start_data").matches("\\d\\d月\\d\\d日"));
        assertTrue(phone.text("@tv_start_time").matches("\\d\\d:\\d\\d"));
        phone.back();
        // An order number the backend does not know makes the logistics load fail, and the failure
        // page's button leads to the order list.
        phone.open(LogisticsMessage.class, new Intent().putExtra("order_no", "0"));
        assertEquals("查看物流失败,请稍后再试～", phone.text("@tv_firsttitle"));
        phone.click("@bu_state");
        assertTrue(phone.top() instanceof MyOrderActivity);
    }
}
