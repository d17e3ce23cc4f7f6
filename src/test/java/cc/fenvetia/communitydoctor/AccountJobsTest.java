package cc.fenvetia.communitydoctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.hyphenate.chat.EMStandIn;

import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

@RunWith(PhoneRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    @Test
    public void explore() throws Exception {
        Phone p = new Phone();
        p.launch();
        p.click("@tv_register");
        System.out.println(p.screen());
        p.type("@et_register", "13700000001");
        p.click("@btn_getcode");
        System.out.println(p.screen());
        String code = BackendServer.shared().lastSmsCode("13700000001");
        p.type("@et_code", code);
        p.type("@et_pwd", "abc123");
        p.type("@et_pwdconfirm", "abc123");
        p.click("@cb_submit");
        p.click("@btn_register");
        System.out.println(p.screen());
        p.click("\"我的\"");
        System.out.println(p.screen());
    }
}
