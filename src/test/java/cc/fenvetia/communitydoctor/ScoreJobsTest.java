package cc.fenvetia.communitydoctor;

import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStandIn;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.PanicbuyingActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.DrugsResultActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyShareActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.ShareFriendActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;

@RunWith(PhoneRunner.class)
public class ScoreJobsTest {
    private final Phone phone = new Phone();

    @Before
    public void setUp() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    /**
     * The conversation for the id and type is fetched from the chat client and its newest message
     * returned; a share is checked through the attributes of that message.
     */
    private static EMMessage last(String id, EMConversation.EMConversationType type) {
        return EMClient.getInstance().chatManager().getConversation(id, type).getLastMessage();
    }

    @Test
    public void shareDrugAndGivePoints() throws Exception {
        // Querying the drug as the patient ahead of time puts one entry into the scan history,
        // which the share row below opens.
        BackendServer.shared().answer("drugs/query", "{\"private_token\":\"patient1-token\",\"drug_code\":\"6901234567892\"}");
        phone.login("13800000000", "123456");
        ChatJobsTest.befriend("doctor1");
        phone.click("\"扫码\"");
        phone.click("@lin_history");
        phone.click("@rl_share");
        phone.item("@friend_list", 0);
        assertTrue(phone.top() instanceof ShareFriendActivity);
        assertEquals("阿莫西林胶囊", phone.text("@tv_name"));
        // 800 is more than allowed: the field is cleared and the notice names the 700 limit.
        phone.type("@et_points", "800");
        assertEquals("", phone.text("@et_points"));
        assertTrue(phone.text("@tv_toast").contains("700"));
        // 700 passes the field check, yet the backend refuses the share, and a failure dialog
        // appears; its OK returns to the friend list for a second try.
        phone.type("@et_points", "700");
        phone.click("@btn_share");
        assertEquals("分享失败", phone.text("@tv_dialogtitle"));
        phone.click("@share_ok");
        phone.item("@friend_list", 0);
        phone.type("@et_points", "50");
        phone.type("@et_message", "很好用");
        phone.click("@btn_share");
        // A share of 50 is confirmed with its points, and the OK then leads to the health money
        // screen with the balance after the share.
        assertEquals("50", phone.text("@tv_score"));
        phone.click("@share_ok");
        assertTrue(phone.top() instanceof HealthMoneyActivity);
        assertEquals("460", phone.text("@tv_healthsum"));
    }

    @Test
    public void myShares() throws Exception {
        // One share from the doctor to the patient feeds the other-shares tab; the loop adds five
        // from the patient to the doctor, each with its number in the comment.
        BackendServer.shared().answer("scores/share", "{\"private_token\":\"doctor1-token\",\"recipient_app_id\":\"patient1\",\"score\":\"20\",\"comment\":\"按时吃药\",\"drug_res_code\":\"6920000000017\"}");
        for (int i = 1; i <= 5; i++) {
            BackendServer.shared().answer("scores/share", "{\"private_token\":\"patient1-token\",\"recipient_app_id\":\"doctor1\",\"score\":\"" + i + "\",\"comment\":\"第" + i + "次\",\"drug_res_code\":\"6901234567892\"}");
        }
        phone.login("13800000000", "123456");
        phone.click("\"扫码\"");
        phone.click("@lin_myshares");
        PullToRefreshListView list = (PullToRefreshListView) phone.find("@prlv_myshare");
        ListView rows = list.getRefreshableView();
        // The adapter holds one row besides the shares, so the count minus one is the number of
        // shares; the first page shows four of the five.
        assertEquals(4, rows.getAdapter().getCount() - 1);
        rows.setSelection(4);
        phone.settle();
        // Scrolling to the end and pulling up loads the next page, which brings in the fifth
        // share.
        phone.pull("@prlv_myshare", "up");
        assertEquals(5, rows.getAdapter().getCount() - 1);
        rows.setSelection(0);
        phone.settle();
        // Deleting from the top row removes the newest share: the history read straight from the
        // backend still has the fourth but not the fifth.
        phone.click("@tv_delete");
        assertEquals(4, rows.getAdapter().getCount() - 1);
        String token = SharedPrefs.getUser(phone.app()).user.private_token;
        String h = BackendServer.shared().answer("scores/gives_history", "{\"private_token\":\"" + token + "\",\"slice\":\"9\"}");
        assertTrue(h.contains("第4次") && !h.contains("第5次"));
        // Position 1 is the first share row, past the extra row; tapping it opens the shared
        // drug's result.
        phone.item("@prlv_myshare", 1);
        assertTrue(phone.top() instanceof DrugsResultActivity);
        assertEquals("6901234567892", phone.top().getIntent().getStringExtra("drug_code"));
        phone.back();
        phone.click("@tab_othershare");
        assertTrue(phone.screen().contains("按时吃药"));
    }

    /** My shares, recreated (e.g. turned), holds its two lists once. */
    @Test
    public void mySharesRecreatedKeepsItsTwoLists() {
        phone.login("13800000000", "123456");
        // The activity is set up and settled, then recreated as on a rotation; its container must
        // hold two children, not four, so the lists are not added a second time.
        ActivityController<MyShareActivity> c = Robolectric.buildActivity(MyShareActivity.class).setup();
        phone.settle();
        c.recreate();
        phone.settle();
        assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void shareProductToFriendAndPromotionToGroup() throws Exception {
        // A second patient is registered through the SMS captcha flow, and the app id in the
        // sign-up answer becomes the chat id checked later.
        BackendServer.shared().answer("users/send_sms_captcha", "{\"phone\":\"13700000001\"}");
        String other = new JsonParser().parse(BackendServer.shared().answer("users/patient_sign_up", "{\"phone\":\"13700000001\",\"password\":\"123456\",\"sms_captcha\":\""
                + BackendServer.shared().lastSmsCode("13700000001") + "\"}")).getAsJsonObject().getAsJsonObject("user").get("app_id").getAsString();
        phone.login("13800000000", "123456");
        ChatJobsTest.befriend("doctor1");
        ChatJobsTest.befriend(other);
        phone.click("\"商城\"");
        phone.item("@gv_shoppinglist", 0);
        phone.click("@iv_first_right");
        phone.click("\"站内好友\"");
        // The query narrows the friend list so that its first row is the new account, which the
        // chat message check confirms.
        phone.type("@query", "用户");
        phone.item("@friend_list", 0);
        phone.type("@et_message", "好用");
        phone.click("@btn_share");
        EMMessage m = last(other, EMConversation.EMConversationType.Chat);
        assertEquals("1", m.getStringAttribute("product_id"));
        assertEquals("好用", m.getStringAttribute("content"));
        assertTrue(phone.top() instanceof DetailsActivity);
        // The alert shows the credits earned for the share, and cancelling it stays on the product
        // page.
        assertEquals("5", phone.text("@alert_message"));
        phone.click("@btn_cancel");
        phone.back();
        // The doctor creates a group with the patient as member, so the group list offered when
        // sharing has exactly one row.
        EMGroup g = EMStandIn.createGroup("doctor1", "健康群", "答疑", "patient1");
        phone.click("@ll_flash_sale");
        phone.click("@iv_first_right");
        phone.click("\"站内好友\"");
        phone.click("@my_groups");
        phone.item("@list", 0);
        phone.click("@btn_share");
        m = last(g.getGroupId(), EMConversation.EMConversationType.GroupChat);
        assertEquals("1", m.getStringAttribute("promotion_id"));
        assertEquals("限时抢购", m.getStringAttribute("title"));
        assertTrue(phone.top() instanceof PanicbuyingActivity);
    }
}
