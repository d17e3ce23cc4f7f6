/*
 * Exercises the personal centre through the Phone driver: its links, avatar upload, profile edits,
 * health money history, the QR ID card, help, about-us and feedback. Native graphics mode lets
 * bitmaps hold real pixels, so the saved QR image can be decoded. Each test resets BackendServer
 * and EMStandIn and logs in, often through mine to reach a row under the 我的 tab. It then checks
 * both the screens and the stored user or backend state. user rereads SharedPrefs on every call,
 * so it reflects saves made in between.
 */
package cc.fenvetia.communitydoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.chat.EMStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;

import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HelpCenterActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyInfoActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyOrderActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.PerfectDataActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.PointsRuleActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView.DoctorDataActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView.PatientDataActivity;
import cc.fenvetia.communitydoctor.activity.ReservationView.ReservationActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyShareActivity;
import cc.fenvetia.communitydoctor.activity.SuggestionsView.AboutUsActivity;
import cc.fenvetia.communitydoctor.activity.SuggestionsView.SuggestionsActivity;
import cc.fenvetia.communitydoctor.activity.updatePwdView.UpdatePwdActivity;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.HealthMoneyEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: personal centre, avatar, profile data, health money, ID card, help, about us, feedback. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    private UserEntity.User user() {
        return SharedPrefs.getUser(phone.app()).user;
    }


    private void mine(String item) {
        phone.login("13800000000", "123456");
        phone.click("\"我的\"");
        phone.click(item);
    }

    @Test
    public void personalCentreShowsTheUserLinksMeasuresAndClearsTheCacheAndLogsOut() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "cd_cache");
        cache.mkdirs();
        // 3 << 20 is 3,145,728 bytes, so the shown size must read 3.0x MB.
        new RandomAccessFile(new File(cache, "big"), "rw").setLength(3 << 20);
        mine("@ll_mycenter");
        assertTrue(phone.top() instanceof MyInfoActivity);
        // Name, app id and credits are joined into one string for a single check.
        assertEquals("小明 patient1 500枚", phone.text("@tv_username") + " " + phone.text("@tv_appid") + " " + phone.text("@tv_points"));
        assertTrue(phone.text("@cache_sum"), phone.text("@cache_sum").matches("3\\.0\\dMB"));
        // Each row id is paired with the screen it must open; back after each check returns to the
        // centre for the next click.
        Object[][] links = {{"@rl_myshare", MyShareActivity.class}, {"@rl_updateinfo", PerfectDataActivity.class},
                {"@rl_updatepwd", UpdatePwdActivity.class}, {"@rl_suggestion", SuggestionsActivity.class}, {"@iv_rule", PointsRuleActivity.class}};
        for (Object[] link : links) {
            phone.click((String) link[0]);
            assertEquals(link[1], phone.top().getClass());
            phone.back();
        }
        phone.click("@rl_myidcard");
        PopupWindow qr = shadowOf(phone.app()).getLatestPopupWindow();
        // The ID card row shows a popup and writes the QR image file while doing so.
        assertTrue(qr.isShowing() && new File(AppConstants.qrcDirectoryPath, "code").length() > 0);
        qr.dismiss();
        // Confirming the clear deletes the cd_cache directory, so the size reads 0B.
        phone.click("@rl_clearcache");
        phone.click("@signout_ok");
        assertEquals("0B", phone.text("@cache_sum"));
        assertFalse(cache.exists());
        phone.click("@rl_signout");
        phone.click("@signout_ok");
        assertTrue(phone.top() instanceof LoginActivity);
        // Signing out removes the stored user, so getUser returns null.
        assertNull(SharedPrefs.getUser(phone.app()));
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploadedThenSaved() throws Exception {
        mine("@ll_mycenter");
        // Camera, then gallery: each must produce a new avatar URL under the backend's avatar
        // path.
        for (String source : new String[]{"@btn_fromtokenphoto", "@btn_frompics"}) {
            String before = user().avatar_url;
            phone.click("@sdv_head");
            phone.click(source);
            String url = user().avatar_url;
            assertNotEquals(before, url);
            assertTrue(url, url.startsWith(BackendServer.shared().baseUrl() + "/files/user/avatar/avatar_"));
            // The local copy, named by the URL's last path segment, must match the length the
            // backend serves.
            File local = new File(AppConstants.appDirectoryPath, url.substring(url.lastIndexOf('/') + 1));
            assertEquals(local.length(), new URL(url).openConnection().getContentLengthLong());
        }
    }

    @Test
    public void profileDataIsEditedAndSavedAndRealNameChangesAreLimited() {
        phone.login("13800000000", "123456");
        phone.open(PatientDataActivity.class, new Intent());
        phone.click("@rl_nickname");
        phone.type("@et_name", "明明");
        phone.click("@iv_rightitle");
        phone.click("@rl_realname");
        phone.type("@et_name", "王小明");
        phone.click("@iv_rightitle");
        phone.click("@rl_district");
        // Picks 2, 1, 1, one per level, give the area checked below.
        phone.item("@lv_district", 2);
        phone.item("@lv_district", 1);
        phone.item("@lv_district", 1);
        phone.click("@rl_sex");
        phone.click("\"女\"");
        phone.click("@rl_birthday");
        // The date dialog's content holds the wheels two levels down. The first wheel is the year,
        // set to 1991, while month and day keep their shown values.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1991);
        phone.click("\"确定\"");
        phone.click("@iv_rightitle");
        phone.click("\"确定\"");
        UserEntity.User u = user();
        assertEquals("明明 王小明 female 1991-05-20 广东省 深圳市 南山区 2",
                u.nickname + " " + u.real_name + " " + u.sex + " " + u.birthday + " " + u.district + " " + u.real_name_change_times);
        // the older form of the personal centre also saves the resident (ID card) number
        phone.click("\"我的\"");
        phone.click("@ll_mycenter");
        phone.click("@rl_updateinfo");
        phone.type("@et_residentnum", "440305199105201234");
        phone.click("@btn_sumbit");
        assertEquals("440305199105201234", user().resident_number);
        assertTrue(phone.top() instanceof MyInfoActivity);
        phone.open(PatientDataActivity.class, new Intent());
        phone.click("@rl_realname");
        // A further real-name edit is refused with a notice, and the screen stays on top.
        assertTrue(phone.screen().contains("真实姓名只能修改1次哦"));
        assertTrue(phone.top() instanceof PatientDataActivity);
    }

    private static void post(String path, String json) {
        // Passes only when the backend reply reports error 0.
        assertTrue(BackendServer.shared().answer(path, json).contains("\"error\":0"));
    }

    /** The history shown on the health money page of that tab (null: the first), as category and quantity. */
    private String page(String tab) {
        if (tab != null) phone.click(tab);
        ViewPager pager = (ViewPager) phone.find("@vp_health");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ListView list = (ListView) page.findViewById(R.id.lv_health);
            // ViewPager keeps neighbouring pages attached, so only the child whose left edge sits
            // at the current item's offset is read.
            for (int j = 0; page.getLeft() == pager.getCurrentItem() * pager.getWidth() && j < list.getCount(); j++) {
                HealthMoneyEntity.History h = (HealthMoneyEntity.History) list.getItemAtPosition(j);
                sb.append(h.payment_category).append(h.quantity).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void healthMoneyShowsTheBalanceAndHistoryByTab() throws Exception {
        phone.login("13800000000", "123456");
        // The doctor sends 30 and the patient sends 20, so the balance is 500 + 30 - 20 = 510. The
        // first tab lists both, newest first, and each other tab only its direction.
        post("scores/share", "{\"private_token\":\"doctor1-token\",\"recipient_app_id\":\"patient1\",\"score\":\"30\"}");
        post("scores/share", "{\"private_token\":\"" + user().private_token + "\",\"recipient_app_id\":\"doctor1\",\"score\":\"20\"}");
        phone.click("\"我的\"");
        phone.click("@ll_health_dough");
        assertTrue(phone.top() instanceof HealthMoneyActivity);
        assertEquals("510", phone.text("@tv_healthsum"));
        assertEquals("out20 in30", page(null));
        assertEquals("in30", page("@tv_income"));
        assertEquals("out20", page("@tv_pay"));
        phone.click("@rl_health_help");
        assertTrue(phone.top() instanceof PointsRuleActivity);
    }

    @Test
    public void myIdCardShowsTheQrCodeOfTheAppId() throws Exception {
        mine("@ll_myid_card");
        assertNotNull(((android.widget.ImageView) phone.find("@iv_qrccode")).getDrawable());
        // The saved QR image is turned into ARGB pixels for ZXing, which needs the native graphics
        // mode to get real pixels.
        Bitmap b = BitmapFactory.decodeFile(AppConstants.qrcDirectoryPath + "code");
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals("patient1", new QRCodeReader().decode(code).getText());
    }

    @Test
    public void helpCentreAboutUsAndFeedback() throws Exception {
        mine("@ll_my_order");
        phone.click("@iv_rightitle");
        assertTrue(phone.top() instanceof HelpCenterActivity);
        phone.click("@rl_help_center");
        assertTrue(phone.top() instanceof MyOrderActivity);
        phone.back();
        phone.click("\"我的\"");
        phone.click("@ll_about_we");
        assertEquals("1.0", phone.text("@tv_versioncode"));
        phone.click("@rl_checkupdate");
        assertTrue(phone.screen().contains("已是最新版本"));
        phone.click("\"确定\"");
        phone.click("@rl_serviceprotol");
        assertEquals("file:///android_asset/ServiceProtocol.html", shadowOf((WebView) phone.find("@webview")).getLastLoadedUrl());
        // Reading one byte confirms the protocol page exists in the assets, not just its URL.
        assertTrue(phone.app().getAssets().open("ServiceProtocol.html").read() >= 0);
        phone.back();
        phone.click("@rl_suggestion");
        // 250 copies of one character: only the first 200 reach the backend, and the send returns
        // to about us.
        String text = new String(new char[250]).replace('\0', '药');
        phone.type("@et_suggest", text);
        phone.click("@btn_send");
        assertEquals(text.substring(0, 200), BackendServer.shared().lastFeedback());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AboutUsActivity);
    }

    @Test
    public void screensNothingStartsWorkWhenOpened() {
        phone.login("13900000000", "123456");
        phone.open(DoctorDataActivity.class, new Intent());
        assertEquals("东城社区卫生服务中心", phone.text("@tv_hospital"));
        phone.click("@rl_introduction");
        assertEquals("从事社区全科诊疗十五年，擅长慢病管理与营养指导。", phone.text("@tv_brief"));
        phone.open(ReservationActivity.class, new Intent());
        phone.click("@reservation_activity_reservation_time");
        // Confirming the picker unmoved keeps its first slot.
        phone.click("@custom_selector_dialog_button");
        assertEquals("8:00-9:00", phone.text("@reservation_activity_reservation_time"));
    }

    /** A health money retry answered while the income tab is chosen keeps the income page. */
    @Test
    public void healthMoneyRetryKeepsTheChosenTab() {
        phone.login("13800000000", "123456");
        // Offline only while the page opens, so its load fails. The income tab is chosen before
        // the retry, and the retried page must stay on index 1.
        BackendServer.shared().offline = true;
        phone.click("\"我的\"");
        phone.click("@ll_health_dough");
        BackendServer.shared().offline = false;
        phone.click("@tv_income");
        phone.click("@btn_renet");
        assertEquals(1, ((ViewPager) phone.find("@vp_health")).getCurrentItem());
    }
}
