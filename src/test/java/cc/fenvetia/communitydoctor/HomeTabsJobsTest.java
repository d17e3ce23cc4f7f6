/*
 * Logs in as the patient before every test, then walks each home tab and the screens it opens,
 * checking list sizes, texts and the extras passed on. Small helpers read an adapter's size or an
 * extra of the top screen. Another helper confirms the class of a just-opened screen, goes back,
 * and returns one of its int extras, so a test can chain tap, check and back. The class runs with
 * Robolectric's native graphics mode.
 */
package cc.fenvetia.communitydoctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cc.fenvetia.communitydoctor.activity.HomeView.AnchorContentActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.PanicbuyingActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.MainFragment.MainFragment;
import cc.fenvetia.communitydoctor.activity.HomeView.MainFragment.StarDoctorActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyIdCardActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyInfoActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VerifyFriendActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.HistoryActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.ScanViewActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyShareActivity;
import cc.fenvetia.communitydoctor.activity.ShareInAppView.MyFriendsListActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.ShoppingCarActivity;
import cc.fenvetia.communitydoctor.activity.SuggestionsView.AboutUsActivity;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMStandIn;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsJobsTest {
    private final Phone p = new Phone();

    @Before
    public void setUp() {
        BackendServer.shared().reset();
        EMStandIn.reset();
        p.login("13800000000", "123456");
    }


    /**
     * Works for any AdapterView id and throws ClassCastException if the view is not one.
     */
    private int count(String id) {
        return ((AdapterView<?>) p.find(id)).getAdapter().getCount();
    }

    private String extra(String key) {
        // String.valueOf turns a missing key into "null" instead of throwing, and turns int extras
        // into text, so callers compare strings.
        return String.valueOf(p.top().getIntent().getExtras().get(key));
    }

    /** Checks the screen just opened, goes back and returns the screen's int extra key. */
    private int opened(Class<?> screen, String key) {
        // The screen is captured before back, so its intent can still be read; a missing key gives
        // 0. For example, tapping grid row 1 in the mall and calling opened(DetailsActivity.class,
        // "product_spec_id") gives 21.
        Activity a = p.top();
        assertEquals(screen, a.getClass());
        p.back();
        return a.getIntent().getIntExtra(key, 0);
    }

    private void visit(String target, Class<?> screen) {
        p.click(target);
        // An empty key always yields 0, so only the class check and the return to the previous
        // screen matter.
        opened(screen, "");
    }

    private void befriendDoctor() throws Exception {
        // The patient asks doctor1, and the acceptance then arrives as doctor1, so the two
        // accounts are contacts.
        EMClient.getInstance().contactManager().addContact("doctor1", "");
        EMStandIn.acceptInvitationAs("doctor1");
    }

    @Test
    public void mainTabShowsWelcomeAndOpensBanner() {
        // The seeded data lists one star doctor, and loading the main tab stores the search
        // keywords under keyWords_.
        assertEquals(1, count("@lv_stardoctor"));
        assertFalse(p.text("@tv_healthknowledge").isEmpty());
        assertTrue(SharedPrefs.getString(p.app(), "keyWords_").contains("维生素C"));
        p.click("@banner_main");
        assertTrue(p.top() instanceof AnchorContentActivity);
        assertTrue(shadowOf((WebView) p.find("@webview")).getLastLoadedUrl().endsWith("/pages/healthy-eating.html"));
    }

    @Test
    public void starDoctorLeadsToVerifyOrChat() throws Exception {
        p.item("@lv_stardoctor", 0);
        assertTrue(p.top() instanceof StarDoctorActivity);
        assertEquals("李医生", p.text("@doctor_name"));
        p.click("@btn_starttalk");
        assertTrue(p.top() instanceof VerifyFriendActivity);
        assertEquals("doctor1", extra("appid"));
        // Two backs leave the friend request and the doctor page and return to the main tab. After
        // befriendDoctor, the same button opens the chat with userId instead.
        p.back();
        p.back();
        befriendDoctor();
        p.item("@lv_stardoctor", 0);
        p.click("@btn_starttalk");
        assertTrue(p.top() instanceof ChatActivity);
        assertEquals("doctor1", extra("userId"));
    }

    @Test
    public void mallTabOpensProductsPromotionAndCart() {
        p.click("\"商城\"");
        // The mall lists seven products, and the promotion time ends with the sale's closing date.
        assertEquals(7, count("@gv_shoppinglist"));
        assertTrue(p.text("@tv_time").endsWith(" - 2030年12月31日"));
        p.item("@gv_shoppinglist", 1);
        assertEquals(21, opened(DetailsActivity.class, "product_spec_id"));
        p.click("@banner_main_default");
        assertEquals(1, opened(DetailsActivity.class, "product_id"));
        p.click("@ll_flash_sale");
        assertEquals(1, opened(PanicbuyingActivity.class, "promotion_id"));
        visit("@iv_rightitle", ShoppingCarActivity.class);
        // The flag is set by hand, so the test can see the pull-down refresh clear it.
        SharedPrefs.putBoolean(p.app(), "refresh_shopping_mall", true);
        p.pull("@pulltorfresh_scrollview", "down");
        assertFalse(SharedPrefs.getBoolean(p.app(), "refresh_shopping_mall"));
        // After scrolling down 3000 px, the return-to-top button must bring the scroll view's
        // child at index 1 back to a scroll offset of 0.
        p.scroll("@pulltorfresh_scrollview", 3000);
        p.click("@iv_return_top");
        assertEquals(0, ((ViewGroup) p.find("@pulltorfresh_scrollview")).getChildAt(1).getScrollY());
    }

    @Test
    public void flashSaleSharesForCredits() throws Exception {
        befriendDoctor();
        p.open(PanicbuyingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("communitydoctor://promotion?promotion_id=1")));
        assertEquals(3, count("@gv_shoppinglist"));
        p.item("@gv_shoppinglist", 1);
        assertEquals(41, opened(DetailsActivity.class, "product_spec_id"));
        p.item("@gv_shoppinglist", 2);
        opened(SoldOut.class, "");
        p.click("@iv_first_right");
        p.click("\"微信好友\"");
        // Sharing to the outside friends option shows an alert with the message 5, and cancelling
        // it stays on the sale.
        assertEquals("5", p.text("@alert_message"));
        p.click("@btn_cancel");
        p.click("@iv_first_right");
        p.click("\"站内好友\"");
        assertTrue(p.top() instanceof MyFriendsListActivity);
        // The in-app share passes the sale's id and name as extras to the friend list.
        assertEquals("1", extra("promotion_id"));
        assertEquals("限时抢购", extra("promotion_name"));
        p.item("@friend_list", 0);
        p.click("@btn_share");
        assertTrue(p.top() instanceof PanicbuyingActivity);
        p.click("\"去看看\"");
        assertTrue(p.top() instanceof HealthMoneyActivity);
        // After the share, the credits page shows 510, up from the 500 the account tab shows right
        // after login.
        assertEquals("510", p.text("@tv_healthsum"));
    }

    @Test
    public void scanTabOpensScanHistoryAndShares() {
        p.click("\"扫码\"");
        visit("@iv_scancenter", ScanViewActivity.class);
        visit("@lin_history", HistoryActivity.class);
        visit("@lin_myshares", MyShareActivity.class);
    }

    @Test
    public void myInfoTabShowsAccountAndClearsCache() throws Exception {
        // Writes a 2048-byte file into the app directory and makes a cd_cache folder next to that
        // directory, so the cache size starts above 0B. Clearing must delete the file and reset
        // the label to 0B.
        File junk = new File(AppConstants.appDirectoryPath, "junk");
        junk.getParentFile().mkdirs();
        new File(junk.getParentFile().getParentFile(), "cd_cache").mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        p.click("\"我的\"");
        assertEquals("小明", p.text("@tv_username"));
        assertEquals("500枚", p.text("@tv_money"));
        assertNotEquals("0B", p.text("@tv_cache_number"));
        p.click("@ll_clean_cache");
        p.click("@signout_ok");
        assertEquals("0B", p.text("@tv_cache_number"));
        assertFalse(junk.exists());
        visit("@ll_mycenter", MyInfoActivity.class);
        visit("@ll_health_dough", HealthMoneyActivity.class);
        visit("@ll_myid_card", MyIdCardActivity.class);
        visit("@ll_my_order", MyOrderActivity.class);
        visit("@ll_about_we", AboutUsActivity.class);
    }

    /** Opened with no stored user, the home screen shows and its tabs lead to the login. */
    @Test
    public void homeOpenedLoggedOutLeadsToLogin() {
        // Signing out from the account page removes the stored user before the new HomeActivity is
        // opened.
        p.click("\"我的\"");
        p.click("@ll_mycenter");
        p.click("@rl_signout");
        p.click("@signout_ok");
        p.open(HomeActivity.class, new Intent());
        assertTrue(p.top() instanceof HomeActivity);
        p.click("\"我的\"");
        assertTrue(p.top() instanceof LoginActivity);
    }

    /** A home screen recreated (as after a rotation) holds its main tab once, and the main tab's answers that come after it closed are dropped. */
    @Test
    public void recreatedHomeHoldsOneMainTabAndClosedHomeDropsLateAnswers() {
        // Built with its own controller, so recreate can be called on it. The fragment manager
        // must then hold exactly one MainFragment, not a restored one plus a newly added one.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.recreate();
        p.settle();
        int mains = 0;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) mains++;
        assertEquals(1, mains);
        // the main tab shown again reloads, and its screen closes before the answers come
        Activity top = p.top();
        p.click("\"商城\"");
        p.find("\"首页\"").performClick();
        // Finishing before settle means the reloaded tab's pending answers arrive after the screen
        // is destroyed. The test passes only if they are dropped without a crash.
        top.finish();
        p.settle();
        assertTrue(top.isDestroyed());
    }

    /** Sharing a flash sale in-app before it has loaded stays on the sale. */
    @Test
    public void flashSaleNotLoadedSharesNothing() {
        // With the backend offline the sale never loads, so the in-app share has no promotion to
        // hand on and must stay on PanicbuyingActivity.
        BackendServer.shared().offline = true;
        p.open(PanicbuyingActivity.class, new Intent().putExtra("promotion_id", 1));
        p.click("@iv_first_right");
        p.click("\"站内好友\"");
        assertTrue(p.top() instanceof PanicbuyingActivity);
    }
}
