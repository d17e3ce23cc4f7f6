/*
 * Tests that drive the app through Phone by view id, typed text and clicks, against BackendServer,
 * with the server and chat state reset before each test. They cover registration, password reset
 * and change, logout, session conflict, update download and the region picker. Each test checks
 * the top activity, the latest toast, the stored user from SharedPrefs and the EMClient user.
 */
package cc.fenvetia.communitydoctor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.MyInfoActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView.PatientDataActivity;
import cc.fenvetia.communitydoctor.activity.RegisterView.RegisterActivity;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMStandIn;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class AccountJobsTest {
    private final Phone p = new Phone();

    @Before
    public void setUp() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }


    /**
     * Fills the registration form with the same password twice, so only the phone and the code
     * vary between calls.
     */
    private void register(String phone, String code) {
        p.type("@et_register", phone);
        p.type("@et_code", code);
        p.type("@et_pwd", "abc123");
        p.type("@et_pwdconfirm", "abc123");
        p.click("@btn_register");
    }

    @Test
    public void registerNewPatient() {
        p.launch();
        p.click("@tv_register");
        p.click("@tv_protocol");
        // The protocol link opens the bundled asset page in the WebView; back then returns to the
        // form.
        assertEquals("file:///android_asset/1.html", shadowOf((WebView) p.find("@webview")).getLastLoadedUrl());
        p.back();
        p.type("@et_register", "13700000001");
        p.click("@btn_getcode");
        // The box is ticked before submitting, and the SMS code is read back from BackendServer
        // for this exact phone.
        p.click("@cb_submit");
        register("13700000001", BackendServer.shared().lastSmsCode("13700000001"));
        assertTrue(p.top() instanceof HomeActivity);
        UserEntity u = SharedPrefs.getUser(p.app());
        assertEquals("13700000001", u.user.phone);
        // Registration also logs in to EMClient, using the new user's app_id as the chat user.
        assertEquals(u.user.app_id, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void registerRefusesWrongCodeAndKnownPhone() {
        p.launch();
        p.click("@tv_register");
        p.type("@et_register", "13700000002");
        p.click("@btn_getcode");
        p.click("@cb_submit");
        String code = BackendServer.shared().lastSmsCode("13700000002");
        // Picks a six-digit code that is certain to differ from the one actually sent.
        register("13700000002", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // 13800000000 is the account that already exists on BackendServer and is used by the other
        // tests; the correct code for a different phone is still refused.
        register("13800000000", code);
        assertEquals("该手机号已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(p.top() instanceof RegisterActivity);
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        p.launch();
        p.click("@tv_forget");
        p.type("@et_forget", "13800000000");
        p.click("@btn_getcode");
        p.type("@et_code", BackendServer.shared().lastSmsCode("13800000000"));
        p.type("@et_pwd", "new123");
        p.type("@et_pwdconfirm", "new123");
        p.click("@btn_confirm");
        assertTrue(p.top() instanceof LoginActivity);
        p.type("@et_phone", "13800000000");
        // After the reset, the old password must fail with the error toast.
        p.type("@et_pwd", "123456");
        p.click("@btn_login");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // login returns the top activity after logging in, so the new password reaches
        // HomeActivity.
        assertTrue(p.login("13800000000", "new123") instanceof HomeActivity);
    }

    @Test
    public void passwordChangeChecksTheOldOne() {
        p.login("13800000000", "123456");
        p.click("\"我的\"");
        p.click("@ll_mycenter");
        p.click("@rl_updatepwd");
        // A wrong old password keeps the form open with a toast; afterwards only the old-password
        // field is retyped before submitting again.
        p.type("@et_oldpwd", "wrong1");
        p.type("@et_newpwd", "new123");
        p.type("@et_newpwd_confirm", "new123");
        p.click("@btn_sumbit");
        assertEquals("原密码有误", ShadowToast.getTextOfLatestToast());
        p.type("@et_oldpwd", "123456");
        p.click("@btn_sumbit");
        assertTrue(p.top() instanceof MyInfoActivity);
        // The stored user still holds the same phone after the password change.
        assertEquals("13800000000", SharedPrefs.getUser(p.app()).user.phone);
        // Logging in again proves the server now accepts the new password.
        assertTrue(p.login("13800000000", "new123") instanceof HomeActivity);
    }

    @Test
    public void logoutLeavesOnlyLogin() {
        p.login("13800000000", "123456");
        p.click("\"我的\"");
        p.click("@ll_mycenter");
        p.click("@rl_signout");
        p.click("@signout_ok");
        assertTrue(p.top() instanceof LoginActivity);
        assertNull(SharedPrefs.getUser(p.app()));
        // Logout also signs out of EMClient, so it has no current user.
        assertNull(EMClient.getInstance().getCurrentUser());
        // Pressing back from login leaves no activity, so no earlier screen stayed on the back
        // stack.
        p.back();
        assertNull(p.top());
    }

    @Test
    public void conflictOnAnyScreenLogsOut() {
        p.login("13800000000", "123456");
        BackendServer.shared().reset(); // the session is gone: the server answers error 100
        // Opening the mall tab is enough to make such a server call and bring up the conflict
        // dialog.
        p.click("\"商城\"");
        assertEquals(p.app().getString(R.string.connect_conflict), p.text("@message"));
        p.click("@backmain_ok");
        // Confirming the dialog clears the saved user and leaves login as the only screen.
        assertTrue(p.top() instanceof LoginActivity);
        assertNull(SharedPrefs.getUser(p.app()));
        p.back();
        assertNull(p.top());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        PackageInfo installed = shadowOf(p.app().getPackageManager()).getInternalMutablePackageInfo(p.app().getPackageName());
        // Setting the installed version code to 0 makes the server's version newer, so logging in
        // offers the update dialog.
        installed.versionCode = 0;
        p.login("13800000000", "123456");
        assertEquals("社区医生 1.0.0", p.text("@check_title"));
        p.click("@check_ok");
        // Confirming starts UpdateService, which saves the download under the last path segment of
        // its URL in the app directory.
        assertTrue(new File(AppConstants.appDirectoryPath, "community-doctor.apk").length() > 0);
    }

    @Test
    public void aboutUsSaysUpToDate() {
        p.login("13800000000", "123456");
        p.click("\"我的\"");
        p.click("@ll_about_we");
        p.click("@rl_checkupdate");
        // With the real installed version code, the manual check reports that the app is up to
        // date.
        assertEquals("已是最新版本", p.text("@alert_message"));
    }

    @Test
    public void regionPickersReturnTheCounty() {
        p.login("13800000000", "123456");
        p.open(PatientDataActivity.class, new Intent());
        p.click("@rl_district");
        // The three picks walk province, city and county; the last one takes index 1 of the county
        // list.
        p.item("@lv_district", 0);
        p.item("@lv_district", 0);
        p.item("@lv_district", 1);
        assertTrue(p.top() instanceof PatientDataActivity);
        // The displayed text has two spaces before the county, while the saved district below has
        // one.
        assertEquals("北京市 市辖区  西城区", p.text("@tv_district"));
        // Saving writes the chosen district onto the stored user.
        p.click("@iv_rightitle");
        assertEquals("北京市 市辖区 西城区", SharedPrefs.getUser(p.app()).user.district);
    }
}
