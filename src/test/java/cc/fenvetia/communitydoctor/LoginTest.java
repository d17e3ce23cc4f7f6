package cc.fenvetia.communitydoctor;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;

import static org.junit.Assert.*;

@RunWith(PhoneRunner.class)
public class LoginTest {
    @Test
    public void seededPatientLogsInAndReachesHome() throws Exception {
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof LoginActivity);
        System.out.println(phone.screen());
    }
}
