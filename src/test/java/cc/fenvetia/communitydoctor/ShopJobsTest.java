package cc.fenvetia.communitydoctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.hyphenate.chat.EMStandIn;

import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

@RunWith(PhoneRunner.class)
public class ShopJobsTest {
    private final Phone phone = new Phone();

    @Before
    public void reset() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    void step(String cmd) {
        try {
            System.out.println(">>> " + cmd + "\n" + phone.command(cmd));
        } catch (Throwable t) {
            System.out.println(">>> " + cmd + " FAILED " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void explore() {
        phone.login("13800000000", "123456");
        for (String c : new String[]{"click \"商城\"", "item @gv_shoppinglist 0", "click @tv_run", "click @tv_walk",
                "click @tv_add_car", "click \"60片/瓶\"", "click @tv_add", "click @tv_finsh_shop",
                "click @tv_immediately_buy", "click \"120片/瓶\"", "click @tv_finsh_shop", "back", "click \"确定\"", "screen",
                "click @iv_rightitle", "back", "click @iv_first_right"})
            step(c);
    }
}
