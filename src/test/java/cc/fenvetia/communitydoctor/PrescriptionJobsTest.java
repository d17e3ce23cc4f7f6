/*
 * Covers the nutrition prescription flow between a doctor and a patient who share one Phone. The
 * doctor picks goods into a prescription cart, sets their usage and sends the suggestion in chat;
 * the patient then opens it, orders and pays. The static helpers chain in a fixed order:
 * newSuggestion reaches the new-suggestion screen, addFirstGood and sendSuggestion fill it, and
 * toPatient switches the login. Each helper therefore expects the screen the previous one left.
 * Several tests take the backend offline around one step, or call its API with a logged-in token,
 * to force failed loads or refused requests.
 */
package cc.fenvetia.communitydoctor;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonParser;

import com.hyphenate.chat.EMStandIn;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cc.fenvetia.communitydoctor.CustomUi.MyTagFlowLayout;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousDetailActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NewNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NtritionsListActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NutritiousGoodsDetailsActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NutritiousOrderActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NutritiousShoppingListActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.FailingOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.PaymentOrder;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class PrescriptionJobsTest {
    @Before
    public void seed() {
        // Only BackendServer and EMStandIn are reset here; each test makes its own Phone and logs
        // in through newSuggestion.
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    @After
    public void unpaid() {
        // Clears any Ping++ answer so a success set in one test cannot pay another test's order.
        Pingpp.setTestResult(null);
    }


    /** The order's delivery address is added through its editor. */
    static void address(Phone phone) {
        phone.click("@ll_not_address");
        phone.type("@et_buyer", "王明");
        phone.type("@et_phone", "13800000000");
        phone.click("@rl_chose_district");
        // Three picks, one for each level of the district list.
        phone.item("@lv_district", 0);
        phone.item("@lv_district", 0);
        phone.item("@lv_district", 1);
        phone.type("@et_description_address", "东长安街1号");
        phone.click("@btn_add");
    }

    /** The doctor logs in, opens the chat the patient started and starts a new suggestion. */
    static Phone newSuggestion() {
        Phone phone = new Phone();
        phone.login("13900000000", "123456");
        // The patient's message arrives before the doctor opens the chat tab, so it is
        // conversation row 0.
        EMStandIn.receiveTextMessage("patient1", "医生你好", null);
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        phone.click("@btn_more");
        phone.click("\"营养建议\"");
        phone.click("@tv_new_suggestion");
        return phone;
    }

    /** Goods list: the first good, 60片/瓶, added through its spec dialog. */
    static void addFirstGood(Phone phone) {
        // On the goods list, the first matching add button opens the spec dialog, whose chosen
        // spec is then confirmed.
        phone.click("@tv_add_goods");
        phone.click("\"60片/瓶\"");
        phone.click("@tv_finsh_shop");
    }

    /** From the suggestion: diagnosis, advice, a good; sending asks for its usage in the cart; then sent. */
    static void sendSuggestion(Phone phone) {
        phone.click("@rl_nutritous_diagnose");
        phone.type("@et_add_diagnose", "维生素C缺乏");
        phone.click("@iv_rightitle");
        phone.type("@et_doctor_suggestion", "多吃蔬果，补充维生素C");
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        // Back leaves the goods list for the suggestion.
        phone.back();
        // The good has no usage yet, so this send stops at an alert. Confirming it leads to the
        // usage step, and the later right-title clicks finish the send.
        phone.click("@iv_rightitle");
        phone.click("@btn_ok");
        phone.click("@tv_show_usage_sum");
        phone.click("\"饭后服用\"");
        phone.click("@iv_rightitle");
        phone.click("@iv_rightitle");
        phone.click("@iv_rightitle");
    }

    @Test
    public void browseGoodsAndAddToCart() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        // Row 4 is addable before anything is added. After the first good is added, its row 1
        // reads as added and the first add button is disabled.
        assertEquals("添加营养品", added(phone, 4));
        addFirstGood(phone);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.find("@tv_add_goods").isEnabled());
        assertEquals("已添加", added(phone, 1));
        phone.back();
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
        assertEquals("维生素C咀嚼片", phone.text("@tv_source_name"));
    }

    @Test
    public void searchAddsToCartAndListShowsIt() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        phone.click("@rl_query");
        phone.type("@query", "蛋白");
        phone.enter("@query");
        phone.item("@prlv_nutritiouslist", 1);
        assertEquals("乳清蛋白粉", phone.text("@tv_title_name"));
        phone.back();
        // The first add button in the search results adds the chosen spec.
        phone.click("@tv_add_goods");
        phone.click("\"450克/罐\"");
        phone.click("@tv_finsh_shop");
        phone.back();
        assertTrue(phone.top() instanceof NutritiousShoppingListActivity);
        // Back on the full list, that product's row 3 reads as added.
        assertEquals("已添加", added(phone, 3));
    }

    /** The add button's text in a row of the goods list (row 0 is the list's header). */
    static String added(Phone phone, int row) {
        // Reads the inner ListView of the pull-to-refresh view.
        ListView list = (ListView) phone.find("@prlv_nutritiouslist").findViewById(android.R.id.list);
        // A null convertView makes the adapter build a fresh row, so even rows scrolled off screen
        // can be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_add_goods)).getText().toString();
    }

    @Test
    public void goodsDetailsAddToCart() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        phone.item("@prlv_nutritiouslist", 2);
        assertTrue(phone.top() instanceof NutritiousGoodsDetailsActivity);
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
        assertEquals("128.00", phone.text("@tv_price"));
        phone.click("@tv_run");
        assertEquals(Color.parseColor("#fc4349"), ((TextView) phone.find("@tv_run")).getCurrentTextColor());
        phone.click("@tv_walk");
        phone.click("@tv_riding");
        phone.click("@tv_immediately_buy");
        phone.click("\"200粒/瓶\"");
        // Buying from the details page also adds the spec to the cart, so row 2 reads as added.
        phone.click("@tv_finsh_shop");
        phone.back();
        assertEquals("已添加", added(phone, 2));
    }

    @Test
    public void cartQuantitiesTotalAndDosageCheck() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        phone.item("@prlv_nutritiouslist", 3);
        phone.click("@tv_immediately_buy");
        phone.click("\"450克/罐\"");
        phone.click("@tv_finsh_shop");
        phone.back();
        phone.click("@iv_rightitle");
        // 39.80 for the first good plus 198.00 for the second gives 237.80. One more of the first
        // makes quantity 2 and 237.80 + 39.80 = 277.60.
        assertEquals("237.80", phone.text("@tv_cart_Allprice"));
        phone.click("@btn_add");
        assertEquals("2", phone.text("@tv_num"));
        assertEquals("277.60", phone.text("@tv_cart_Allprice"));
        // The first reduction takes the quantity from 2 to 1; the second would go below 1 and is
        // refused with a toast.
        phone.click("@btn_reduce");
        phone.click("@btn_reduce");
        assertEquals("不能再少了哦！", ShadowToast.getTextOfLatestToast());
        // Cancel then confirm removes the first good, leaving only the 198.00 item.
        phone.click("@tv_cancel");
        phone.click("@btn_ok");
        assertEquals("乳清蛋白粉", phone.text("@tv_source_name"));
        assertEquals("198.00", phone.text("@tv_cart_Allprice"));
        // Confirming the cart stops while an item lacks usage; the alert names the item with its
        // spec, and its confirm opens the usage screen.
        phone.click("@iv_rightitle");
        assertTrue(phone.text("@alert_message").contains("乳清蛋白粉,450克/罐 未添加用法用量"));
        phone.click("@btn_ok");
        assertTrue(phone.top() instanceof NtritionsListActivity);
        phone.click("@tv_show_usage_sum");
        phone.click("\"饭后服用\"");
        phone.click("@iv_rightitle");
        phone.click("@iv_rightitle");
        assertTrue(phone.top() instanceof NutritiousShoppingListActivity);
    }

    @Test
    public void goShopFromTheEmptiedListShowsTheGoodsAddableAgain() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        // Removing the cart's only item empties it; go-shop returns to the goods list, where row 1
        // is addable again.
        phone.click("@iv_rightitle");
        phone.click("@tv_cancel");
        phone.click("@btn_ok");
        phone.click("@tv_go_shop");
        assertEquals("添加营养品", added(phone, 1));
        phone.back();
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
    }

    @Test
    public void usageOfAnItem() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        phone.click("@iv_rightitle");
        phone.click("@tv_show_usage_sum");
        assertEquals("片", phone.text("@tv_usage_style"));
        ViewGroup tags = ((MyTagFlowLayout) phone.find("@flowlayout")).getTagFlowLayout();
        // Tags sit in the flow layout's inner group. Clicking the last tag and then settling makes
        // its input ready for typing.
        tags.getChildAt(tags.getChildCount() - 1).findViewById(R.id.tv_tag_name).performClick();
        phone.settle();
        phone.type("@et_add_usage", "随餐服用");
        phone.click("@iv_rightitle");
        phone.click("@iv_del_tag");
        // Deleting the new tag brings the tag count back to 5.
        assertEquals(5, tags.getChildCount());
        phone.click("@tv_tag_name");
        phone.click("@lin_select_style");
        ((ListView) shadowOf(phone.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        phone.type("@et_usage_count", "2");
        phone.click("@iv_rightitle");
        assertTrue(phone.top() instanceof NtritionsListActivity);
        assertEquals("饭后服用，每日2次，每次1粒", phone.text("@tv_show_usage_sum"));
    }

    @Test
    public void orderAndPayPrescription() {
        Phone phone = newSuggestion();
        sendSuggestion(phone);
        // Logging in again on the same Phone switches to the patient account that received the
        // suggestion.
        phone.login("13800000000", "123456");
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        phone.click("@tv_chatcontent");
        phone.click("@btn_onekeybuy");
        assertTrue(phone.top() instanceof NutritiousOrderActivity);
        assertEquals("￥39.80", phone.text("@tv_all_price"));
        address(phone);
        assertEquals("王明", phone.text("@tv_name"));
        String total = phone.text("@tv_total_amounts");
        phone.click("@tb_deduct");
        // Only a change of total is checked, not the amount deducted.
        assertNotEquals(total, phone.text("@tv_total_amounts"));
        phone.click("@rb_alipa");
        phone.click("@tv_button");
        assertTrue(phone.top() instanceof PaymentOrder);
        phone.back();
        assertNull(phone.top()); // the result screen is the task's only one
        // No activity is left, so a new login restarts the app; the second buy, with a success
        // answer, reaches the paid page.
        phone.login("13800000000", "123456");
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        phone.click("@tv_chatcontent");
        Pingpp.setTestResult("success");
        phone.click("@btn_onekeybuy");
        phone.click("@rb_alipa");
        phone.click("@tv_button");
        assertTrue(phone.top() instanceof FailingOrder);
    }

    /** Goods list and goods page after a failed first load: pulling up and buying do nothing, a refresh or retry shows them. */
    @Test
    public void goodsAfterAFailedLoad() {
        Phone phone = newSuggestion();
        // Offline while the list opens, so the first load fails and a pull up does nothing. Only
        // the pull down after going online loads row 1.
        BackendServer.shared().offline = true;
        phone.click("@rl_add_recommend_goods");
        phone.pull("@prlv_nutritiouslist", "up");
        BackendServer.shared().offline = false;
        phone.pull("@prlv_nutritiouslist", "down");
        assertEquals("添加营养品", added(phone, 1));
        BackendServer.shared().offline = true;
        // Offline while the details open, so the buy click has nothing loaded to act on; the retry
        // once online fills the page and hides the notice.
        phone.item("@prlv_nutritiouslist", 2);
        phone.click("@tv_immediately_buy");
        BackendServer.shared().offline = false;
        phone.click("@btn_renet");
        assertFalse(phone.find("@nonet").isShown());
        assertEquals("钙维生素D软胶囊", phone.text("@tv_title_name"));
    }

    /** The usage unit picker waits for its load; a refused cart reload keeps the cart and its dosage check. */
    @Test
    public void cartAndUsageAfterAFailedLoad() {
        Phone phone = newSuggestion();
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        phone.click("@iv_rightitle");
        // The prescription id from the cart screen's intent feeds the direct reset request below.
        String rx = phone.top().getIntent().getStringExtra("prescription_id");
        // Offline while the usage screen and its unit picker open, so the picker has nothing
        // loaded to show.
        BackendServer.shared().offline = true;
        phone.click("@tv_show_usage_sum");
        phone.click("@lin_select_style");
        BackendServer.shared().offline = false;
        // Resetting the prescription on the backend makes the cart's reload refused. The cart
        // keeps its item, so confirming still raises the dosage alert.
        BackendServer.shared().answer("prescriptions/reset", "{\"private_token\":\"" + SharedPrefs.getUser(phone.app()).user.private_token
                + "\",\"prescription_id\":\"" + rx + "\",\"app_id_patient\":\"patient1\"}");
        phone.back();
        assertTrue(phone.top() instanceof NtritionsListActivity);
        phone.click("@iv_rightitle");
        assertTrue(phone.text("@alert_message").contains("未添加用法用量"));
    }

    /** The patient opens the sent suggestion; returns the doctor's token. */
    static String toPatient(Phone phone) {
        sendSuggestion(phone);
        // Read before the login switch, since the stored user is then replaced by the patient's.
        String doctor = SharedPrefs.getUser(phone.app()).user.private_token;
        phone.login("13800000000", "123456");
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        return doctor;
    }

    /** Buying waits for the suggestion to load, and paying for the order to load. */
    @Test
    public void buyAndPayWaitForTheirLoad() {
        Phone phone = newSuggestion();
        String doctor = "{\"private_token\":\"" + toPatient(phone) + "\",";
        // Offline while the suggestion opens, so the buy click starts no order; after going back,
        // reopening online loads it.
        BackendServer.shared().offline = true;
        phone.click("@tv_chatcontent");
        phone.click("@btn_onekeybuy");
        BackendServer.shared().offline = false;
        phone.back();
        phone.click("@tv_chatcontent");
        String rx = "\"prescription_id\":" + ((HistoryNutritiousDetailActivity) phone.top()).getIntent().getStringExtra("prescription_id");
        // JsonElement.toString keeps the item id in JSON form, so it can be spliced into the erase
        // request as is.
        String item = new JsonParser().parse(BackendServer.shared().answer("prescription_carts/all", doctor + rx + "}")).getAsJsonObject()
                .getAsJsonObject("cart").getAsJsonArray("list").get(0).getAsJsonObject().get("prescription_cart_item_id").toString();
        // Erasing the cart's only item on the backend leaves nothing to order, so the later pay
        // click must keep the order screen on top.
        BackendServer.shared().answer("prescription_carts/erase", doctor + rx + ",\"prescription_cart_item_id\":" + item + "}");
        phone.click("@btn_onekeybuy");
        address(phone);
        phone.click("@rb_alipa");
        phone.click("@tv_button");
        assertTrue(phone.top() instanceof NutritiousOrderActivity);
    }

    /** A retry after a failed deduction shows the order again; a refused cancel of the deduction is reverted once. */
    @Test
    public void deductionAfterFailures() {
        Phone phone = newSuggestion();
        toPatient(phone);
        String patient = "{\"private_token\":\"" + SharedPrefs.getUser(phone.app()).user.private_token + "\",";
        phone.click("@tv_chatcontent");
        phone.click("@btn_onekeybuy");
        BackendServer.shared().offline = true;
        // The deduction toggled offline fails and shows the retry notice; the retry reloads the
        // order with the toggle shown.
        phone.click("@tb_deduct");
        BackendServer.shared().offline = false;
        phone.click("@btn_renet");
        assertTrue(phone.find("@tb_deduct").isShown());
        // ReflectionHelpers reads the screen's private orderInfo for the order id.
        String order = ((MyOrderEntity) ReflectionHelpers.getField(phone.top(), "orderInfo")).order.order_id;
        // An address is saved and the same order is submitted again on the backend, so the next
        // deduction change is refused.
        BackendServer.shared().answer("user_addresses/create_addr", patient + "\"name\":\"王明\",\"phone\":\"13800000000\",\"street\":\"东长安街1号\","
                + "\"province_id\":\"110000\",\"city_id\":\"110100\",\"district_id\":\"110101\"}");
        BackendServer.shared().answer("orders/create_prescription_order", patient + "\"order_id\":\"" + order + "\"}");
        // Counted before the click, so the checks prove one toast and a single revert to checked.
        int toasts = ShadowToast.shownToastCount();
        phone.click("@tb_deduct");
        assertEquals("取消失败", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(((ToggleButton) phone.find("@tb_deduct")).isChecked());
    }
}
