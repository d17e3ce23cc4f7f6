package cc.fenvetia.communitydoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.hyphenate.chat.EMStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cc.fenvetia.communitydoctor.CustomUi.DrugCodeDialog;
import cc.fenvetia.communitydoctor.activity.ScanView.DrugCodeActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.DrugsResultActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.HistoryDetailsActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.IndicationAndUsageActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.ResultActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.ScanViewActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyFriendsActivity;
import cc.fenvetia.communitydoctor.entity.ChildEntity;
import cc.fenvetia.communitydoctor.entity.HistoryScanEntity;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: scan a drug code, the drug result, the drug code help, the scan history and the child lookup. */
@RunWith(PhoneRunner.class)
public class ScanJobsTest {
    /**
     * A drug code the backend resolves to a known drug, and a valid EAN-13 value, so code() can
     * draw it.
     */
    private static final String AMOXICILLIN = "6901234567892";
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        // Both resets run before any login, so history, shares and chat state from an earlier test
        // cannot leak into this one.
        BackendServer.shared().reset();
        EMStandIn.reset();
        // The location is given as system properties and cleared again after every test, so tests
        // that run later see no location.
        System.setProperty("location.latitude", "31.23");
        System.setProperty("location.longitude", "121.47");
    }

    @After
    public void noLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /** The matrix as a PNG file, black on white. */
    private static String picture(BitMatrix m) throws Exception {
        // Every module becomes one pixel: set bits are written as black (0) and clear bits as
        // white (0xFFFFFF), so the decoder sees an ordinary printed code with no scaling.
        BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) im.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        // Each call writes a new temp file that is removed when the JVM exits; the path, not the
        // image, is what the phone is given as a camera frame.
        File f = File.createTempFile("code", ".png");
        f.deleteOnExit();
        ImageIO.write(im, "png", f);
        return f.getPath();
    }

    /** A picture of a drug code as printed on a box (EAN-13), made with zxing. */
    private static String code(String text) throws Exception {
        // The 300 by 150 size gives the decoder quiet margins around the bars; text that is not a
        // valid EAN-13 value makes encode throw, so the calling test fails there.
        return picture(new MultiFormatWriter().encode(text, BarcodeFormat.EAN_13, 300, 150));
    }

    private void scan(String text) throws Exception {
        // Login must come first, because the scan tab and its scanner are reached only from the
        // logged-in home screen.
        phone.login("13800000000", "123456");
        phone.click("\"扫码\"");
        phone.click("@iv_scancenter");
        // A null text opens the scanner and leaves it waiting, which lets a test feed its own
        // frames.
        if (text != null) phone.frame(code(text));
    }

    @Test
    public void scanADrugCodeOpensItsResult() throws Exception {
        scan(null);
        // An 8 by 8 matrix with no bits set is drawn as a blank white picture: a frame with no
        // code in it.
        phone.frame(picture(new BitMatrix(8)));
        assertTrue("no code: still scanning", phone.top() instanceof ScanViewActivity);
        phone.frame(code(AMOXICILLIN));
        assertTrue(phone.top() instanceof DrugsResultActivity);
        assertEquals(AMOXICILLIN, phone.top().getIntent().getStringExtra("drug_code"));
        // A successful decode also makes the phone vibrate for 200 milliseconds, read here from
        // the shadow of the system vibrator.
        assertEquals(200, shadowOf((Vibrator) phone.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void drugResultShowsTheDrugItsRowsAndShares() throws Exception {
        scan(AMOXICILLIN);
        String s = phone.screen();
        // The message argument is the whole screen dump, so a failure shows what was actually on
        // screen.
        assertTrue(s, s.contains("阿莫西林胶囊") && s.contains("华康制药股份有限公司") && s.contains("\"1\"") && s.contains(AMOXICILLIN));
        assertTrue("first-scan credits", s.contains("首次扫码获得") && s.contains("\"10\""));
        // Back closes whatever covers the result page, so the indication and usage rows under it
        // can be tapped; each later back returns from the opened screen.
        phone.back();
        phone.click("@rl_indication");
        assertTrue(phone.top() instanceof IndicationAndUsageActivity);
        assertTrue(phone.screen().contains("敏感菌所致的呼吸道、泌尿道感染"));
        phone.back();
        phone.click("@rl_usage");
        assertTrue(phone.screen().contains("口服，成人一次0.5g，每6至8小时1次"));
        phone.back();
        phone.click("@iv_rightitle");
        assertTrue(phone.top() instanceof MyFriendsActivity);
        assertEquals(AMOXICILLIN, phone.top().getIntent().getStringExtra("drugcode"));
    }

    @Test
    public void unknownCodeShowsNoDrug() throws Exception {
        scan("1234567890128");
        assertTrue(phone.find("@lin_nodata").isShown());
    }

    @Test
    public void historyListsTheScansAndOpensOne() throws Exception {
        scan(AMOXICILLIN);
        phone.back();
        phone.back();
        phone.back();
        phone.click("@lin_history");
        // The dump lists the history ListView with its row count; one scan must give exactly one
        // row.
        assertTrue(phone.screen().contains("@lv_history ListView items=1"));
        phone.item("@lv_history", 0);
        assertTrue(phone.top() instanceof DrugsResultActivity);
        assertTrue(phone.screen().contains("华康制药股份有限公司"));
        phone.back();
        phone.click("@rl_share");
        assertEquals(AMOXICILLIN, phone.top().getIntent().getStringExtra("drugcode"));
    }

    @Test
    public void historyEntryAndDrugCodeHelpShowWhenOpened() {
        phone.login("13800000000", "123456");
        // The entry only needs a drug name to be displayed; it is passed as the extra the details
        // screen reads.
        HistoryScanEntity.HistoryScan h = new HistoryScanEntity.HistoryScan();
        h.drug_name = "板蓝根颗粒";
        phone.open(HistoryDetailsActivity.class, new Intent().putExtra("drugdetails", h));
        assertTrue(phone.screen().contains("板蓝根颗粒"));
        // The dialog is built by hand on top of the current activity, so the drug code help link
        // is tested without a scan.
        new DrugCodeDialog(phone.top(), 0, false).show();
        phone.click("@tv_drugcode");
        assertTrue(phone.top() instanceof DrugCodeActivity);
        assertTrue(phone.screen().contains("药品监管码说明"));
    }

    @Test
    public void childLookupEditsTheChildAndScans() {
        phone.login("13800000000", "123456");
        // Opening ResultActivity with a child code starts the lookup whose answer fills the name
        // and the date checked below.
        phone.open(ResultActivity.class, new Intent().putExtra("child_code", "V20200315001"));
        String s = phone.screen();
        assertTrue(s, s.contains("王小宝") && s.contains("2020.03.15"));
        // Confirming the age picker and choosing the sex change the looked-up child before it is
        // handed on to the scanner.
        phone.click("@edage");
        phone.click("\"确定\"");
        phone.click("@edsex");
        phone.click("\"女\"");
        phone.click("@btn_next");
        assertTrue(phone.top() instanceof ScanViewActivity);
        // The child goes to the scanner inside a serialized ChildEntity; the expected string joins
        // name, birthday and sex with single spaces.
        ChildEntity.Child c = ((ChildEntity) phone.top().getIntent().getSerializableExtra("child")).chlid;
        assertEquals("王小宝 2015-10-10 女", c.name + " " + c.birthday + " " + c.sex);
    }

    /** 下一步 tapped before the child lookup has answered stays on the screen. */
    @Test
    public void nextBeforeTheLookupAnswersStays() {
        phone.login("13800000000", "123456");
        // Holding the backend's monitor keeps the lookup unanswered, so the tap below happens
        // while the child is still unknown.
        synchronized (BackendServer.shared()) {
            // the server answers only once this block ends
            ResultActivity a = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("child_code", "V20200315001")).setup().get();
            // Starts recorded while the activity was set up are cleared, so only something started
            // by the tap could be seen.
            shadowOf(a).clearNextStartedActivities();
            a.findViewById(R.id.btn_next).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // After the lock is released the delayed answer is let through, so no request is still
        // pending when the test ends.
        phone.settle();
    }
}
