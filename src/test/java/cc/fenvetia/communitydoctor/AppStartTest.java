/*
 * Drives the app through Phone to check signing in from the login screen. A correct password must
 * land on HomeActivity, store the user in SharedPrefs with an app id and a private token, and sign
 * the same account into EMClient. A wrong password must stay on LoginActivity, store nothing and
 * show the server's message in a toast. reset() clears the backend and chat state before each
 * test, so no test depends on another's leftovers.
 */
package cc.fenvetia.communitydoctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMStandIn;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;

/** Issues 2 and 4: the app starts on Login, a user logs in through the api.base setting and reaches Home. */
@RunWith(PhoneRunner.class)
public class AppStartTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets a fresh Phone.
     */
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    @Test
    public void loginSavesTheUserAndOpensHome() {
        assertTrue(phone.login("13800000000", "123456") instanceof HomeActivity);
        UserEntity saved = SharedPrefs.getUser(phone.app());
        assertEquals("patient1", saved.user.app_id);
        assertNotNull(saved.user.private_token);
        assertEquals("patient1", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSavesNothing() {
        assertTrue(phone.login("13800000000", "654321") instanceof LoginActivity);
        // A failed login must not leave a partial user behind, so getUser gives null.
        assertNull(SharedPrefs.getUser(phone.app()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
    }

    @Test
    public void eachHomeTabOpens() {
        phone.login("13800000000", "123456");
        // Each pair is a tab label and the id of a view that belongs to that tab. The main tab
        // comes last, so the loop also checks coming back to it after the others.
        String[][] tabs = {{"商城", "gv_shoppinglist"}, {"在线", "tv_empty"}, {"扫码", "iv_scancenter"},
                {"我的", "tv_username"}, {"首页", "banner_main"}};
        for (String[] tab : tabs) {
            // Quoted selectors match a view by its text, while an @ prefix matches a view id; the
            // tab label is passed as the assertion message so a failure names the tab.
            phone.click("\"" + tab[0] + "\"");
            assertTrue(tab[0], phone.find("@" + tab[1]).isShown());
        }
    }
}
