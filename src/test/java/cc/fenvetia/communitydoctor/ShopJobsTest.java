package cc.fenvetia.communitydoctor;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMStandIn;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HelpCenterActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.ImagePagerActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.ConfirmAnOrder;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;

/** Issue 7: the shop jobs (product, pictures, buy sheet, cart, sold out, sharing), from the mall tab. */
@RunWith(PhoneRunner.class)
public class ShopJobsTest {
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        BackendServer.shared().reset();
        EMStandIn.reset();
        // Login and the mall tab are done here, so every test starts on the product grid.
        phone.login("13800000000", "123456");
        phone.click("\"商城\"");
    }


    /** The buy sheet of the open product: its button, a spec (null: as chosen before), "+" taps, finish. */
    private void buy(String button, String spec, int more) {
        // The button opens the sheet, a quoted spec is picked by its text, and each "+" tap adds
        // one unit: one tap gives a quantity of 2, as the cart checks show.
        phone.click(button);
        if (spec != null) phone.click("\"" + spec + "\"");
        for (int i = 0; i < more; i++) phone.click("@tv_add");
        phone.click("@tv_finsh_shop");
    }

    /** Puts the first spec of mall products a and b in the cart and opens it. */
    private void cartOf(int a, String specA, int b, String specB) {
        // The first product gets one "+" tap (quantity 2) and the second none (quantity 1); back
        // returns to the grid between them, and the top-right icon then opens the cart.
        phone.item("@gv_shoppinglist", a);
        buy("@tv_add_car", specA, 1);
        phone.back();
        phone.item("@gv_shoppinglist", b);
        buy("@tv_add_car", specB, 0);
        phone.click("@iv_rightitle");
    }

    /**
     * Counts the rows of the cart's list view as shown now.
     */
    private int rows() {
        return ((AdapterView<?>) phone.find("@listview")).getCount();
    }

    @Test
    public void productShowsPriceCreditsTabsAndOpensARecommendation() {
        phone.item("@gv_shoppinglist", 0);
        assertEquals("维生素C咀嚼片", phone.text("@tv_title_name"));
        // The credit line and the picture counter "1/2" come from the same product as the price.
        assertEquals("39.80", phone.text("@tv_price"));
        assertEquals("购买可获得4健康币", phone.text("@tv_health"));
        assertEquals("1/2", phone.text("@tv_number"));
        assertEquals("康源营养品有限公司", phone.text("@tv_manufacturer"));
        // Tabs are switched away and back, and the manufacturer must still show on the details tab
        // afterwards.
        phone.click("@tv_run");
        phone.click("@tv_walk");
        phone.click("@tv_riding");
        assertEquals("康源营养品有限公司", phone.text("@tv_manufacturer"));
        phone.click("@tv_walk");
        phone.item("@gv_recommendlist", 0);
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
    }

    /** Buying before the product has loaded waits for it; a retry that loads it hides the no-network notice. */
    @Test
    public void productRetriedAfterANetworkFailureShowsThePage() {
        // With the backend offline the product cannot load, and the buy tap leaves the phone on
        // the product page instead of opening a sheet.
        BackendServer.shared().offline = true;
        phone.item("@gv_shoppinglist", 0);
        phone.click("@tv_immediately_buy");
        assertTrue(phone.top() instanceof DetailsActivity);
        BackendServer.shared().offline = false;
        // Retrying once online loads the product, hides the no-network notice, and lets the
        // purchase go through to order confirmation.
        phone.click("@btn_renet");
        assertFalse(phone.find("@nonet").isShown());
        buy("@tv_immediately_buy", "60片/瓶", 0);
        assertTrue(phone.top() instanceof ConfirmAnOrder);
    }

    /** The product page re-created by the system (as on a rotation) keeps its tabs. */
    @Test
    public void productPageIsRecreatedWithItsTabs() {
        phone.item("@gv_shoppinglist", 0);
        phone.click("@tv_walk");
        // Recreating the activity reloads the page, and the title and details tab still show
        // afterwards.
        phone.top().recreate();
        phone.settle();
        assertEquals("维生素C咀嚼片", phone.text("@tv_title_name"));
        assertEquals("康源营养品有限公司", phone.text("@tv_manufacturer"));
    }

    @Test
    public void tappingAPictureEnlargesItAndTappingAgainCloses() {
        phone.item("@gv_shoppinglist", 0);
        // A tap on the product pictures opens the full-size viewer at picture 1 of 2, and a tap
        // inside the viewer closes it.
        phone.click("@viewPager");
        assertTrue(phone.top() instanceof ImagePagerActivity);
        assertEquals("1/2", phone.text("@indicator"));
        phone.click("@pager");
        assertTrue(phone.top() instanceof DetailsActivity);
    }

    @Test
    public void addToCartPutsTheChosenSpecAndQuantityInTheCart() {
        phone.item("@gv_shoppinglist", 0);
        // 120片/瓶 with one "+" tap gives 2 units; 118.00 for 2 means 59.00 each.
        buy("@tv_add_car", "120片/瓶", 1);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        phone.click("@iv_rightitle");
        assertEquals("120片/瓶", phone.text("@tv_standard"));
        assertEquals("2", phone.text("@tv_num"));
        assertEquals("118.00", phone.text("@tv_cart_Allprice"));
    }

    @Test
    public void buySheetRefusesMoreThanTheStockAndOrdersOver700() {
        phone.item("@gv_shoppinglist", 1);
        // Three units of 200粒/瓶 go in first; adding the same spec again goes over the stock and is
        // refused with a toast, and the picture pager still holds three pages.
        buy("@tv_add_car", "200粒/瓶", 2);
        buy("@tv_add_car", null, 0);
        assertEquals("当前商品规格出现异常，请重新选购", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ViewPager) phone.find("@sv_indexviewpager")).getAdapter().getCount());
        phone.back();
        phone.item("@gv_shoppinglist", 4);
        // Three units of this product go past the 700 limit for one order, so the sheet refuses
        // them.
        buy("@tv_add_car", "标准款", 2);
        assertEquals("单笔订单不能超过700元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyNowOpensConfirmOrderForTheChosenSpec() {
        phone.item("@gv_shoppinglist", 0);
        buy("@tv_immediately_buy", "120片/瓶", 1);
        assertTrue(phone.top() instanceof ConfirmAnOrder);
        assertEquals("x2", phone.text("@tv_shop_number"));
        assertEquals("118.00", phone.text("@tv_total_amounts"));
    }

    @Test
    public void cartPicksItemsChangesQuantitiesAndOpensAnItem() {
        // 2 × 39.80 = 79.60, plus 128.00 for one unit of the second product, gives 207.60; one
        // reduction leaves 39.80 + 128.00 = 167.80.
        cartOf(0, "60片/瓶", 1, "100粒/瓶");
        assertEquals("207.60", phone.text("@tv_cart_Allprice"));
        phone.click("@ll_reduce");
        assertEquals("167.80", phone.text("@tv_cart_Allprice"));
        // Unchecking the second row leaves only the first counted (39.80, one item), and the plain
        // check_box, read as the select-all box, turns off with it; checking it again brings back
        // 167.80.
        phone.click("@check_box[2]");
        assertEquals("39.80", phone.text("@tv_cart_Allprice"));
        assertEquals("结算(1)", phone.text("@tv_cart_buy_or_del"));
        assertFalse(((CheckBox) phone.find("@check_box")).isChecked());
        phone.click("@check_box");
        assertEquals("167.80", phone.text("@tv_cart_Allprice"));
        phone.item("@listview", 1);
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
    }

    /** The cart left in edit mode is back out of it on return: the total shows and items open. */
    @Test
    public void cartLeftInEditModeIsBackToPickingOnReturn() {
        cartOf(0, "60片/瓶", 1, "100粒/瓶");
        // The top-right icon now switches the cart into edit mode, and the help screen is opened
        // on top before returning.
        phone.click("@iv_rightitle");
        phone.open(HelpCenterActivity.class, new Intent());
        phone.back();
        assertTrue(phone.find("@tv_cart_Allprice").isShown());
        phone.item("@listview", 1);
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
    }

    @Test
    public void cartEditModeChangesASpecAndDeletesSomeThenAll() {
        cartOf(0, "60片/瓶", 1, "100粒/瓶");
        // In edit mode the spec label of the first row opens the spec sheet; after choosing 120片/瓶
        // the label shows the new spec.
        phone.click("@iv_rightitle");
        phone.click("@tv_finsh");
        phone.click("\"120片/瓶\"");
        phone.click("@tv_finsh_shop");
        assertEquals("120片/瓶", phone.text("@tv_finsh"));
        phone.click("@check_box[2]");
        phone.click("@tv_cart_buy_or_del");
        phone.click("@share_ok");
        assertEquals(1, rows());
        // After one row is deleted, select-all and delete remove the rest, and the empty notice
        // with its go-shopping link appears.
        phone.click("@check_box");
        phone.click("@tv_cart_buy_or_del");
        phone.click("@share_ok");
        assertTrue(phone.find("@tis").isShown());
        phone.click("@tv_go_shop");
        assertTrue(phone.top() instanceof HomeActivity);
    }

    @Test
    public void cartCheckoutRefusesOver700AndALongPressDeletes() {
        // Product 4 plus one unit of the second product goes past 700, so checkout shows a dialog;
        // after the long-press deletion only the 128.00 item remains and checkout opens.
        cartOf(4, "标准款", 1, "100粒/瓶");
        phone.click("@tv_cart_buy_or_del");
        assertEquals("单笔订单不能超过700元，金主再挑选一下呗！", phone.text("@tv_firsttitle"));
        phone.click("@bu_state");
        phone.longItem("@listview", 0);
        phone.click("@share_ok");
        assertEquals(1, rows());
        phone.click("@tv_cart_buy_or_del");
        assertTrue(phone.top() instanceof ConfirmAnOrder);
        assertEquals("128.00", phone.text("@tv_total_amounts"));
    }

    @Test
    public void productLinkOpensTheProductAndAnOfflineOneIsSoldOut() {
        // A product link opens the product by id; an unknown id and one that is not a number both
        // end on the sold-out screen.
        phone.open(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("communitydoctor://product?product_id=2")));
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
        phone.open(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("communitydoctor://product?product_id=6")));
        assertTrue(phone.top() instanceof SoldOut);
        phone.click("@tv_go_shop");
        assertTrue(phone.find("@gv_shoppinglist").isShown());
        phone.open(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("communitydoctor://product?product_id=abc")));
        assertTrue(phone.top() instanceof SoldOut);
    }

    @Test
    public void sharingEarnsCreditsOncePerChannelAndDay() throws Exception {
        // The contact request is made and accepted by the doctor, so the in-app friend list has
        // one row.
        EMClient.getInstance().contactManager().addContact("doctor1", "");
        EMStandIn.acceptInvitationAs("doctor1");
        phone.item("@gv_shoppinglist", 0);
        phone.click("@iv_first_right");
        // The first WeChat share earns 5 credits; cancelling closes the alert.
        phone.click("\"微信好友\"");
        assertEquals("5", phone.text("@alert_message"));
        phone.click("\"取消\"");
        phone.click("@iv_first_right");
        phone.click("\"站内好友\"");
        phone.item("@friend_list", 0);
        phone.click("@btn_share");
        // An in-app share counts as its own channel and earns 5 again; 去看看 opens the balance, now
        // 510.
        assertEquals("5", phone.text("@alert_message"));
        phone.click("\"去看看\"");
        assertEquals("510", phone.text("@tv_healthsum"));
        phone.back();
        phone.click("@iv_first_right");
        phone.click("\"微信好友\"");
        // A second WeChat share on the same day only shows a plain toast, with no credit alert.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
