package cc.fenvetia.communitydoctor;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;

import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousDetailActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NewNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static cc.fenvetia.communitydoctor.PrescriptionJobsTest.*;
import static org.junit.Assert.*;

@RunWith(PhoneRunner.class)
public class SuggestionJobsTest {
    @Before
    public void seed() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    /** A call to the backend stand-in, for what a test sets up there. */
    @Test
    public void startFromChatAndResetDraft() {
        Phone phone = newSuggestion();
        assertEquals("王明", phone.text("@tv_realname"));
        assertEquals("男", phone.text("@tv_nutritious_sex"));
        phone.click("@rl_nutritous_diagnose");
        phone.type("@et_add_diagnose", "贫血");
        phone.click("@iv_rightitle");
        phone.back();
        assertTrue(phone.top() instanceof ChatActivity);
        phone.click("\"营养建议\"");
        phone.click("@tv_new_suggestion");
        assertEquals("您上次有未发送的营养建议，是否继续", phone.text("@alert_message"));
        phone.click("@btn_cancel");
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
        assertEquals("", phone.text("@tv_nutritious_diagnose"));
    }

    @Test
    public void patientWithoutRealNameGetsReminder() throws IOException {
        BackendServer.shared().answer("users/send_sms_captcha", "{\"phone\":\"13700000000\"}");
        String id = new JsonParser().parse(BackendServer.shared().answer("users/patient_sign_up", "{\"phone\":\"13700000000\",\"password\":\"123456\",\"sms_captcha\":\""
                + BackendServer.shared().lastSmsCode("13700000000") + "\"}")).getAsJsonObject().getAsJsonObject("user").get("app_id").getAsString();
        Phone phone = new Phone();
        phone.login("13900000000", "123456");
        EMStandIn.receiveTextMessage(id, "你好", null);
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        phone.click("@btn_more");
        phone.click("\"营养建议\"");
        assertTrue(phone.text("@alert_message").contains("尚未填写真实姓名"));
        phone.click("\"提醒他\"");
        assertTrue(phone.top() instanceof ChatActivity);
    }

    @Test
    public void writeSuggestionAndSaveDraft() {
        Phone phone = newSuggestion();
        phone.click("@rl_nutritous_diagnose");
        phone.type("@et_add_diagnose", "维生素C缺乏");
        phone.click("@iv_rightitle");
        assertEquals("维生素C缺乏", phone.text("@tv_nutritious_diagnose"));
        phone.type("@et_doctor_suggestion", new String(new char[250]).replace('\0', '多'));
        assertEquals(200, phone.text("@et_doctor_suggestion").length());
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        phone.back();
        phone.click("@btn_add");
        assertEquals("2", phone.text("@tv_num"));
        phone.click("@btn_reduce");
        assertEquals("1", phone.text("@tv_num"));
        phone.back();
        assertTrue(phone.top() instanceof ChatActivity);
        phone.click("\"营养建议\"");
        phone.click("@tv_new_suggestion");
        phone.click("@btn_ok");
        assertEquals("维生素C缺乏", phone.text("@tv_nutritious_diagnose"));
        assertEquals(200, phone.text("@et_doctor_suggestion").length());
        phone.click("@tv_cancel");
        assertEquals(0, ((ListView) phone.find("@lv_recommend")).getCount());
    }

    @Test
    public void sendingNeedsUsageAndAtMost10000() throws IOException {
        Phone phone = newSuggestion();
        phone.click("@rl_nutritous_diagnose");
        phone.type("@et_add_diagnose", "维生素C缺乏");
        phone.click("@iv_rightitle");
        phone.type("@et_doctor_suggestion", "多吃蔬果");
        phone.click("@rl_add_recommend_goods");
        addFirstGood(phone);
        phone.back();
        phone.click("@iv_rightitle");
        assertEquals("维生素C咀嚼片，60片/瓶 未添加用法用量，没有填写无法发送哦", phone.text("@alert_message"));
        phone.click("@btn_ok");
        phone.click("@tv_show_usage_sum");
        phone.click("\"饭后服用\"");
        phone.click("@iv_rightitle");
        String token = SharedPrefs.getUser(phone.app()).user.private_token;
        JsonObject rx = new JsonParser().parse(BackendServer.shared().answer("prescriptions/brand_new", "{\"private_token\":\"" + token + "\",\"app_id_patient\":\"patient1\"}")).getAsJsonObject().getAsJsonObject("prescription");
        BackendServer.shared().answer("prescription_carts/adjust", "{\"private_token\":\"" + token + "\",\"prescription_id\":" + rx.get("prescription_id")
                + ",\"prescription_cart_item_id\":" + rx.getAsJsonObject("prescription_cart").getAsJsonArray("list").get(0).getAsJsonObject().get("prescription_cart_item_id")
                + ",\"product_pack\":{\"product_spec_id\":11,\"quantity\":252}}");
        phone.click("@iv_rightitle");
        phone.click("@iv_rightitle");
        assertEquals("单笔订单金额不能超过10000元，请再挑选一下吧!", phone.text("@alert_message"));
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
    }

    @Test
    public void sendSuggestionToPatient() throws Exception {
        Phone phone = newSuggestion();
        sendSuggestion(phone);
        assertTrue(phone.top() instanceof ChatActivity);
        assertEquals("我发送了一份营养建议给您，去参考一下吧", phone.text("@tv_chatcontent"));
        EMMessage m = EMClient.getInstance().chatManager().getConversation("patient1", EMConversation.EMConversationType.Chat).getLastMessage();
        assertTrue(m.getBooleanAttribute("is_electronic_prescribing", false));
        assertFalse(m.getStringAttribute("prescription_history_id").isEmpty());
    }

    @Test
    public void historyDetailResendAndDelete() {
        Phone phone = newSuggestion();
        sendSuggestion(phone);
        phone.click("@right_layout");
        phone.item("@lv_history_nutritious", 0);
        assertTrue(phone.top() instanceof HistoryNutritiousDetailActivity);
        assertEquals("维生素C缺乏", phone.text("@tv_nutritious_diagnose"));
        TextView advice = (TextView) phone.find("@tv_doctor_suggestion");
        ((Spanned) advice.getText()).getSpans(0, advice.length(), ClickableSpan.class)[0].onClick(advice);
        phone.settle();
        assertTrue(phone.top() instanceof DetailsActivity);
        phone.back();
        phone.click("@iv_rightitle");
        assertEquals(2, ((ListView) phone.find("@lv_history_nutritious")).getCount());
        assertEquals(3, EMClient.getInstance().chatManager().getConversation("patient1", EMConversation.EMConversationType.Chat).getAllMessages().size());
        phone.click("@rl_delete");
        phone.click("@btn_ok");
        assertEquals(1, ((ListView) phone.find("@lv_history_nutritious")).getCount());
        // deleted elsewhere first: the refused delete keeps the list in step with its rows
        String who = "{\"private_token\":\"" + SharedPrefs.getUser(phone.app()).user.private_token + "\",\"app_id\":\"patient1\"";
        String id = new JsonParser().parse(BackendServer.shared().answer("prescription_histories/all", who + "}")).getAsJsonObject()
                .getAsJsonArray("histories").get(0).getAsJsonObject().get("prescription_history_id").getAsString();
        BackendServer.shared().answer("prescription_histories/erase", who + ",\"prescription_history_id\":\"" + id + "\"}");
        phone.click("@rl_delete");
        phone.click("@btn_ok");
        phone.item("@lv_history_nutritious", 0);
        assertTrue(phone.top() instanceof HistoryNutritiousDetailActivity);
    }
}
